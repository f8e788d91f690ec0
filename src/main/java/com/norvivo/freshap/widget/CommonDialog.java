/*
 * A general prompt dialog whose parts are chosen through the constructor. The details text, the
 * edit field and each button are shown only when their string is not null, while the title and
 * description are always set. Pressing either button hides the soft keyboard, dismisses the dialog
 * and then runs the matching RunnableS: OK gets the edit field's text and Cancel gets an empty
 * string. Either callback may be null, in which case the click only closes the dialog.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.R;

public class CommonDialog extends Dialog implements
android.view.View.OnClickListener
{
	String TAG="### CommonDialog ### ";
	
	private RunnableS callbackCanceled;
	private RunnableS callbackOK;
	private Context context;
	String labelDetails;
	String labelTitle;
	String labelDescription;
	String editValue;
	String btnCancel;
	String btnOK;
	
	public CommonDialog( RunnableS callbackOK, RunnableS callbackCanceled, Context context, String labelDetails, String labelTitle,
		String labelDescription, String editValue, String btnCancel, String btnOK )
	{
		super(context);
		this.callbackOK = callbackOK;
		this.callbackCanceled = callbackCanceled;
		this.context = context;
		
		this.labelDetails = labelDetails;
		this.labelTitle = labelTitle;
		this.labelDescription = labelDescription;
		this.editValue = editValue;
		this.btnCancel = btnCancel;
		this.btnOK = btnOK;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // This is allowed after super.onCreate because no content has been set yet; it must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);


		
		// Clearing these flags lets the dialog window take focus and work with the soft keyboard,
		// which the edit field needs. The keyboard is asked to show only when an edit value was
		// supplied.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		if(editValue != null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		setDetails();
		setText(R.id.labelTitle, labelTitle);
		setText(R.id.labelDescription, labelDescription);
		
		if(btnCancel == null)
			hideButton(R.id.btnCancel);
		else
		{
			setText(R.id.btnCancel, btnCancel);
			enableButton(R.id.btnCancel);
		}
		
		if(btnOK == null)
			hideButton(R.id.btnOK);
		else
		{
			setText(R.id.btnOK, btnOK);
			enableButton(R.id.btnOK);
		}
		
		setEdit();
	}
	
	@Override
	public void onClick(View v) {
		
		// Done first, while the focused field can still supply its window token.
		hideKeyboard();
		
		dismiss();
		switch(v.getId()){
			case R.id.btnCancel:
				Log.e(TAG, "onClick btnCancel");
				if(callbackCanceled != null) callbackCanceled.run("");
				break;
				
			case R.id.btnOK:
				// When editValue was null the field is only hidden, so OK still passes its current
				// text. Null comes only from a layout without editText.
				String value = getValue();
				Log.e(TAG, "onClick btnOK value: " + value);
				if(callbackOK != null) callbackOK.run(value);
				break;	
		}
	}
	
	TextView findTV(int id){
		return this.<TextView>findViewById(id);
	}
	
	void hideButton(int id){
		TextView view=findTV(id);
		if(view==null) return;
		view.setVisibility(View.GONE);
	}
	
	void enableButton(int id){
		TextView view=findTV(id);
		if(view==null) return;
		view.setBackgroundResource(R.drawable.button_selection_red);
		view.setOnClickListener(this);
	}
	
	void setText(int id, String text){
		TextView view = findTV(id);
		if(view == null) return;
		view.setText(text);
	}
	
	void setDetails(){
		TextView labelDet = (TextView)findViewById(R.id.labelDetails);
		if(labelDet == null)return;
		if(labelDetails == null)
		{
			labelDet.setVisibility(View.GONE);
			return;
		}
		
		labelDet.setText(labelDetails);
	}
	
	void setEdit(){
		// An empty edit value still shows the field; only null hides it.
		EditText editTxt = (EditText)findViewById(R.id.editText);
		if(editTxt == null)return;
		if(editValue == null)
		{
			editTxt.setVisibility(View.GONE);
			return;
		}
		
		editTxt.setText(editValue);
	}
	
	
	String getValue()
	{
		EditText editTxt = (EditText)findViewById(R.id.editText);
		if(editTxt == null) return null;
		return String.valueOf(editTxt.getText()); 
	}
	
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if(view == null) return;
		try {
		// A failure while hiding the keyboard is reported and does not stop the click from being
		// handled.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ACRAhandle.printStackTrace(ex);
		}
	}


}
