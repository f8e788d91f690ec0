/*
 * Shows a dialog with no title, a header line and a message. The message goes into a TextView
 * created in code and appended to the layout's content container, and the close button dismisses
 * the dialog.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivo.freshap.R;

public class InfoDialog extends Dialog {

	/**
	 * Both strings are empty until the constructor assigns them. They are read only in onCreate.
	 */
	private String header = ""; 
	private String message = ""; 
	
	private TextView tvHeader; 
	private TextView tvMessage;
	
	private Button btnClose;
	
	public InfoDialog(Context context, String _header, String _message) {
		super(context);
		header = _header; 
		message = _message; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.dialog_info); 
		
		btnClose = (Button) findViewById(R.id.btnDialogClose); 
		tvHeader = (TextView) findViewById(R.id.tvHeader); 
		// The message view is built in code rather than found in the layout, so it lands after any
		// children the content LinearLayout already holds. Its LinearLayout params make it fill
		// the width and wrap its height.
		tvMessage = new TextView(getContext()); 
		
		tvHeader.setText(header); 
		tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMessage.setText(message); 
		
		LinearLayout lay = (LinearLayout) findViewById(R.id.content); 
		lay.addView(tvMessage); 
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); 
			}
		});
	}
}
