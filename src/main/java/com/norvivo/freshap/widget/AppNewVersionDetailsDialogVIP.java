/*
 * Shows the dialog_app_new_version layout with no title bar. The JSON passed in is only printed to
 * standard output and is not kept. The helpers look views up by id and change text, visibility and
 * button styling; the id-based ones return quietly when the id is not in the layout.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.R;
import com.norvivo.freshap.util.StoreCallback;

import org.json.JSONObject;

public class AppNewVersionDetailsDialogVIP extends Dialog implements View.OnClickListener {
	
	private Context context;
	private StoreCallback fragment;
	int counter=1;
		
	public AppNewVersionDetailsDialogVIP(Context context, StoreCallback fragment, JSONObject json) {
		super(context);
		try {
			// toString(2) pretty-prints with a two-space indent. Its exception is reported through
			// ACRAhandle and does not stop construction.
			System.out.println(json.toString(2));
		} catch (Exception e) { 
			ACRAhandle.printStackTrace(e);
		}
		this.context = context;
		this.fragment = fragment;
	}

	TextView findTV(int id){
		return this.<TextView>findViewById(id);
	}
	
	LinearLayout findLayout(int id){
		return this.<LinearLayout>findViewById(id);
	}
	
	View findView(int id){
		return this.findViewById(id);
	}

	void disableButton(int id){
		TextView view=findTV(id);
		if(view==null) return;
		// Only the background changes, so a listener set earlier by enableButton stays attached.
		view.setBackgroundResource(R.drawable.button_selection_gray);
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

	void setText(TextView view, String text){
		view.setText(text);
	}
	
	void setText(TextView view){
		// Writes the running counter and then advances it, so successive calls number views 1, 2,
		// 3 and so on.
		view.setText(""+counter);
		counter++;
	}
	
	void showLayout(boolean visible, int id){
		LinearLayout view = findLayout(id);
		if(view == null) return;
		if(visible==false)view.setVisibility(View.GONE);
		else view.setVisibility(View.VISIBLE);
	}
	
	void showView(boolean visible, int id){
		View view = findView(id);
		if(view == null) return;
		if(visible==false)view.setVisibility(View.GONE);
		else view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_app_new_version);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	

}
