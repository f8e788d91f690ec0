/*
 * An ArrayAdapter of display strings that is also the spinner's selection listener. It records the
 * selected position and maps it to a parallel data list, where data.get(i) is the value behind
 * label i. Optionally, it runs a Runnable on selection. The caller must register the adapter as
 * the spinner's OnItemSelectedListener for any of this to work.
 */
package com.norvivo.freshap.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

public class ModularSpinnerAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener
{
    private List<String> data;
    /**
     * -1 means no selection has been reported yet.
     */
    private int selectedIndex = -1;
    private Runnable customAction;
    private boolean init=false;

    public ModularSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    public ModularSpinnerAdapter(Context context, int resource, List<String> objects, List<String> data) {
        super(context, resource, objects);
        this.data = data;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public String getSelectedData() {
        // Returns null before any selection and when data is null or empty; for example, labels
        // ["Cash","Card"] with data ["1","2"] and position 1 give "2".
        if (selectedIndex == -1 || null == data || data.size() <= 0) return null;
        return data.get(selectedIndex);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The index is recorded before the init check, so even the swallowed first callback
        // updates it.
        this.selectedIndex = i;
        // the first selection comes from the spinner's initial layout and does not trigger the action
        if (!init){
            init = true;
            return;
        }
        // Every selection after the first runs the action, if one is set.
        if (null != customAction)
            customAction.run();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //do nothing
    }

    public void setCustomAction(Runnable customAction) {
        this.customAction = customAction;
    }

}
