/*
 * Abstract full-screen dialog frame with a header, a content container and Save and Close buttons.
 * Subclasses fill the protected content layout after onCreate and may override doSave or doClose.
 * The button pressed is recorded in result before dismissal, so a dismiss listener can read it
 * through getResult.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivo.freshap.R;

public abstract class AppStoreDialog extends Dialog implements View.OnClickListener {

	public static int RESULT_SAVE = 1;
	public static int RESULT_CANCEL = 0;
	
	protected TextView tvHeader;
	protected LinearLayout content;
	
	private Button btnSave;
	private Button btnClose;
	
	/**
	 * Stays RESULT_CANCEL until doSave runs, so a dialog closed by other means reports cancel.
	 */
	private int result = RESULT_CANCEL;
	
	private String header;
	
	public AppStoreDialog(Context context, String header) {
		super(context);

		this.header = header;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, which the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_store_dialog);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copies the current attributes so only size and margin change. The margin is a fraction of
		// the screen's width that moves the window, so a window as wide as the screen keeps none.
		params.copyFrom(getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.horizontalMargin = 0;
		
		getWindow().setAttributes(params);
		
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		content = (LinearLayout) findViewById(R.id.content);
		btnSave = (Button)findViewById(R.id.btnSettingsSave);
		btnClose = (Button)findViewById(R.id.btnSettingsClose);
		
		btnSave.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		tvHeader.setText(header);
	}
	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored.
		switch(v.getId()){
		case R.id.btnSettingsClose:
			doClose();
			break;
		case R.id.btnSettingsSave:
			doSave();
			break;
		}
	}
	
	protected void doSave()
	{
		// Set before dismiss, so listeners notified on dismissal already see the new result.
		result = RESULT_SAVE;
		dismiss();
	}
	protected void doClose()
	{
		result = RESULT_CANCEL;
		dismiss();
	}
	
	public int getResult(){
		return result;
	}
	
	

}
