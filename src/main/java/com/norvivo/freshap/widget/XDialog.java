/*
 * Shows a confirmation dialog for one licence command and passes the confirmation on to the owning
 * fragment. The constructor stores the command, the texts and the fragment, and onCreate places
 * them in the layout and arms both buttons. OK greys both buttons, shows a connecting status and
 * calls the fragment's sendLicenceMsg; after that the fragment can update the dialog through
 * dialogUpdate and showError. When the dialog stops, the fragment is asked to restore its licence
 * button states.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvivo.freshap.R;
import com.norvivo.freshap.fragment.AppStoreFragmentVIP;

public class XDialog extends Dialog implements android.view.View.OnClickListener {
	String cmd = "";
	String title = "";
	String licenceCode = "";
	String description = "";
	String actionBtn = "";
	
	final String LOG_TAG = "XDialog";
    private Context context;
	private AppStoreFragmentVIP fragment;


	public XDialog(Context context, AppStoreFragmentVIP fragment, 
			String cmd,
			String title, 
			String licenceCode, 
			String description,
			String actionBtn
			) {
		super(context);
		this.context = context;
		this.fragment = fragment;

		this.cmd = cmd;
		
		this.title = title;
		this.licenceCode = licenceCode;
		this.description = description;
		this.actionBtn = actionBtn;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xdialog);
        super.onCreate(savedInstanceState);

        // The header view gets title, and the tvTitle view gets the licence code rather than the
        // title.
        setText(R.id.labelDetails, title);
        setText(R.id.tvTitle, licenceCode);
        setText(R.id.tvDescription, description);
        setText(R.id.btnOK, actionBtn);
        
    	// enableButton also attaches the click listener, so neither button responds until it has
    	// run.
    	enableButton(R.id.btnCancel);
    	enableButton(R.id.btnOK);
        
    }
    
    @Override
    public void onStop() {
		// Dialog dismissal reaches onStop, so the fragment's licence buttons are restored on
		// cancel as well as after a request.
		fragment.restoreLicenceButtonStates();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			Log.e(LOG_TAG, "fragment.buttonID: " + fragment.buttonID);
			dismiss();
			break;
		case R.id.btnOK:
			// Both buttons are greyed so the pending request reads as in progress, while their
			// listeners stay attached.
			disableButton(R.id.btnCancel);
			disableButton(R.id.btnOK);
			showView(true, R.id.tvConnecting);
			setText(R.id.tvConnecting, context.getString(R.string.connecting_to_server));
			setTextColor(R.id.tvConnecting, "#000000");
			int dshow = 9; 
			// Sends the stored command and licence code with an empty third argument and a null
			// last argument; the fragment can then report progress through dialogUpdate or
			// showError.
			fragment.
			sendLicenceMsg(cmd, licenceCode, "", dshow, null);
			break;
		default:
			break;
		}
	}
    
    /**
     * Left maps to btnCancel and right to btnOK; the status text and colour go to tvConnecting,
     * with the colour parsed as in setTextColor.
     */
    public void dialogUpdate(String title, String text, String color, 
    		boolean btnLeftEnabled, String btnLeftLabel, 
    		boolean btnRightEnabled, String btnRightLabel) {
    	
    	if (btnLeftEnabled) enableButton(R.id.btnCancel); else disableButton(R.id.btnCancel);
    	if (btnRightEnabled) enableButton(R.id.btnOK); else disableButton(R.id.btnOK);

    	setText(R.id.btnCancel, btnLeftLabel);
    	setText(R.id.btnOK, btnRightLabel);
    	
    	setText(R.id.tvConnecting, text);
    	setTextColor(R.id.tvConnecting, color);
    }
    
    /**
     * Writes the error into the status line in red without changing the button state.
     */
    public void showError(String error){
    	setText(R.id.tvConnecting, error);
    	setTextColor(R.id.tvConnecting, "#ff0000");
    }
    

    TextView findTV(int v){
    	return (TextView)findViewById(v);
    }

    /**
     * Only the background changes to gray; setEnabled is not called, and any listener set by
     * enableButton stays attached.
     */
    void disableButton(int v){
    	TextView btn = findTV(v);
    	if (btn != null) btn.setBackgroundResource(R.drawable.button_selection_gray);
    }

    /**
     * Null-checked, so ids absent from the layout are ignored.
     */
    void enableButton(int v){
    	TextView btn = findTV(v);
    	if (btn != null) {
    		btn.setBackgroundResource(R.drawable.button_selection_red);
    		btn.setOnClickListener(this);
    	}
    }

    /**
     * A colour that Color.parseColor rejects, such as "#12", is ignored and the text keeps its
     * previous colour; the values used in this class are "#000000" and "#ff0000".
     */
    void setTextColor(int id, String color){
    	TextView v = findTV(id);
    	if (v != null){
    		try {
        		v.setTextColor(Color.parseColor(color));
    		}
    		catch(Exception e){}
    	}
    }

    void setText(int id, String txt){
    	TextView v = findTV(id);
    	if (v != null) v.setText(txt);
    }

    void setText(TextView v, String txt){
    	v.setText(txt);
    }

    /**
     * The view is looked up through findTV, so the id must belong to a TextView; a view missing
     * from the layout is ignored.
     */
    void showView(boolean show, int id){
    	View v = findTV(id);
    	if (v != null) {
    		if (!show) 
    			v.setVisibility(View.GONE);
    		else
    			v.setVisibility(View.VISIBLE);
    	}
    }

}
