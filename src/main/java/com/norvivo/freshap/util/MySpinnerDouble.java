/*
 * Drives two dependent spinners from JSON. jsonData is an array of entries, each with an "id" and
 * an "items" array of sub ids. The main spinner lists the entry ids, and the sub spinner lists the
 * items of the selected main entry. Titles are looked up in jsonDict, which maps id to an object
 * of language to title. The constructor builds the id-to-items map, fills the main spinner and
 * preselects it, then fills the sub spinner and preselects it, and only then attaches listeners so
 * that later main changes rebuild the sub list. itemIDMain and itemIDSub are kept parallel to the
 * adapters, and errors are logged through ACRAhandle and swallowed.
 */
package com.norvivo.freshap.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvivo.freshap.ACRAhandle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySpinnerDouble
{

    String TAG = "### MySpinnerDouble ### ";
    Spinner spinnerMain;
    Spinner spinnerSub;
    JSONObject jsonItems;
    JSONObject jsonDict;
    JSONArray jsonData;
    Context context;
    /**
     * These arrays are position-indexed in the same order as the adapter items, so a spinner
     * position maps directly to an id.
     */
    String[] itemIDMain;
    String[] itemTitleMain;
    String[] itemIDSub;
    String[] itemTitleSub;
    String lang = "hr";

    /**
     * Main position seen at the last sub rebuild; it starts at -1 so the first rebuild always
     * resets the sub selection to 0.
     */
    long mainSelectedID_OLD= -1;

    MySpinnerDouble(Context context, String lang, String idMain, String idSub, Spinner spinnerMain, Spinner spinnerSub, JSONObject jsonDict, JSONArray jsonData) {

        this.lang = lang;
        this.context = context;
        this.spinnerMain = spinnerMain;
        this.spinnerSub = spinnerSub;
        this.jsonDict = jsonDict;
        this.jsonData = jsonData;

        setItems();
        setItemsMain();
        setMain(idMain);
        setItemsSub();
        setSub(idSub);

        // ArrayAdapter's item id equals the position, so id here is the main position; setAdapter
        // also triggers this callback after layout, which rebuilds the sub list again.
        spinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                mainChanged(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spinnerSub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                subChanged(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    public String getItemMain() {
        // The selected item id is the position; with no selection it is AdapterView.INVALID_ROW_ID
        // (Long.MIN_VALUE), whose int cast is 0, so the first id is used.
        int i = (int) spinnerMain.getSelectedItemId();
        return itemIDMain[i];
    }

    public String getItemSub() {
        int i = (int) spinnerSub.getSelectedItemId();
        return itemIDSub[i];
    }

    void mainChanged(long id) {
        String value = getItemMain();
        Log.e(TAG, "mainChanged id: " + id + " value: " + value);
        // Rebuilds the sub list for the new main entry, and setItemsSub decides whether the sub
        // selection is kept.
        setItemsSub();
    }

    void subChanged(long id) {
        String value = getItemSub();
        Log.e(TAG, "subChanged id: " + id + " value: " + value);
    }

    void setItems() {
        try
        {
            // Rebuilt from scratch; with duplicate ids, the later entry's items win, and a missing
            // "id" maps under the key "".
            jsonItems = new JSONObject();
            int len = jsonData.length();
            for (int i=0; i<len; i++)
            {
                JSONObject entry = jsonData.getJSONObject(i);
                String key = entry.optString("id", "");
                // An entry with no "items" array throws here, which ends the loop, so later
                // entries are not added.
                jsonItems.put(key, entry.getJSONArray("items"));
                Log.e(TAG, "setItems jsonItems: " + jsonItems.toString(2));
            }
        }
        catch (Exception e)
        {
            ACRAhandle.printStackTrace ( e );
        }
    }

    // translated title for the given id, or the id itself if no translation exists
    String getDict(String in) {
        String out = in;
        try {
            // An id with no dictionary entry throws and keeps the id as the title, but an entry
            // without the lang key gives an empty string from optString.
            JSONObject titles = jsonDict.getJSONObject(in);
            out = titles.optString(lang);
        }
        catch (Exception e) {
            ;
        }
        return out;
    }

    void setLanguage(String lang) {
        this.lang = lang;

        // Recording the current main position before the rebuild makes setItemsSub see the main
        // selection as unchanged, so the sub selection survives a language switch.
        mainSelectedID_OLD = spinnerMain.getSelectedItemId();
        setItemsMain();
        setItemsSub();
    }

    void setItemsMain() {
        try
        {
            // Read before the adapter is replaced; on the first call nothing is selected, so this
            // is INVALID_ROW_ID and the cast below gives position 0.
            long selectedID = spinnerMain.getSelectedItemId();

            int len = jsonData.length();
            itemIDMain = new String[len];
            itemTitleMain = new String[len];
            ArrayList<String> items = new ArrayList<String>();
            for (int i=0; i<len; i++) {
                JSONObject entry = jsonData.getJSONObject(i);
                String key = entry.optString("id");
                String value = getDict(key);
                itemIDMain[i] = key;
                itemTitleMain[i] = value;
                items.add(value);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, items);
            spinnerMain.setAdapter(adapter);

            // Restores the same position, because the rebuilt list has the same ids in the same
            // order and only the titles change.
            spinnerMain.setSelection((int)selectedID);
        }
        catch (Exception e)
        {
            ACRAhandle.printStackTrace ( e );
        }
    }

    void setItemsSub() {
        try {
            // Looks up the sub ids by the selected main id; an unknown id throws, is caught and
            // leaves the sub spinner as it was.
            JSONArray jsonArray = jsonItems.getJSONArray(getItemMain());
            // Captured before setAdapter replaces the adapter, so the previous sub position can be
            // restored.
            long selectedID = spinnerSub.getSelectedItemId();

            int len = jsonArray.length();
            itemIDSub = new String[len];
            itemTitleSub = new String[len];
            ArrayList<String> items = new ArrayList<String>();
            for (int i=0; i<len; i++) {
                String key = jsonArray.getString(i);
                String value = getDict(key);
                itemIDSub[i] = key;
                itemTitleSub[i] = value;
                items.add(value);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, items);
            spinnerSub.setAdapter(adapter);

            // keep the sub selection only while the main selection is unchanged
            long thisMainSelectedID = spinnerMain.getSelectedItemId();
            // For example, when the user moves the main spinner from 0 to 2, thisMainSelectedID is
            // 2 and mainSelectedID_OLD is 0, so the sub spinner goes back to 0.
            if (thisMainSelectedID != mainSelectedID_OLD)
                selectedID = 0;

            spinnerSub.setSelection((int)selectedID);

            // Saved so that the next rebuild for the same main position keeps the sub selection.
            mainSelectedID_OLD = thisMainSelectedID;
        }
        catch (Exception e)
        {
            ACRAhandle.printStackTrace ( e );
        }
    }

    int getMainID(String id) {
        // Linear search that returns the position of id, or -1; id must be non-null because equals
        // is called on it.
        int len = itemIDMain.length;
        for (int i=0; i<len; i++) {
            if (id.equals(itemIDMain[i]))
                return i;
        }
        return -1;
    }

    int getSubID(String id) {
        int len = itemIDSub.length;
        for (int i=0; i<len; i++) {
            if (id.equals(itemIDSub[i]))
                return i;
        }
        return -1;
    }

    void setMain(String id) {
        int i = getMainID(id);
        // An unknown id leaves the current selection unchanged.
        if (i == -1) return;
        spinnerMain.setSelection(i);
    }

    void setSub(String id) {
        int i = getSubID(id);
        // Runs after setItemsSub has filled itemIDSub for the current main entry; an id not in
        // that list is ignored.
        if (i == -1) return;
        spinnerSub.setSelection(i);
    }


}
