/*
 * Shows a dialog with a fixed title and label plus the caller's message, and offers Cancel and
 * Install buttons. Either button closes the dialog, and Install also starts an ApkDownloadTask on
 * the APK list given to the constructor.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvivo.freshap.R;
import com.norvivo.freshap.util.ApkDownloadTask;
import com.norvivo.freshap.util.StoreCallback;

import org.json.JSONArray;

public class InstallUpdateDetailsDialogVIP extends Dialog implements android.view.View.OnClickListener {

	private Context 	context	= null;
	private StoreCallback fragment 	= null;
	String msg				= "";
	JSONArray apkList		= null;

	public InstallUpdateDetailsDialogVIP(Context context, final StoreCallback fragment,JSONArray apkList, String msg)
	{
		super(context);
		this.context 	= context;
		this.fragment	= fragment;
		this.msg		= msg;
		this.apkList	= apkList;
	}

	TextView findTV(int id) {
		return ((TextView) findViewById(id));
	}

	/**
	 * Gives the button the red background and sends its clicks to this dialog's onClick; if the id
	 * is not in the inflated layout, nothing happens.
	 */
	void enableButton(int id) {
		TextView v = findTV(id);
		if (v == null) {
			return;
		}
		v.setBackgroundResource(R.drawable.button_selection_red);
		v.setOnClickListener(this);
	}

	void setText(int id, String text) {
		TextView tv = findTV(id);
		if (tv == null) {
			return;
		}
		tv.setText(text);
	}

	void setText(TextView tv, String text) {
		tv.setText(text);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_install_details);
		super.onCreate(savedInstanceState);

		setText(R.id.labelDetails, getContext().getString(R.string.lbl_fiskal_app));
		setText(R.id.tvTitle, getContext().getString(R.string.lbl_fiskal));
		setText(R.id.tvDescription, msg);

		enableButton(R.id.btnCancel);
		enableButton(R.id.btnInstall);
	}

	@Override
	public void onClick(View view) {
		// Dismissal comes before the id check, so every click closes the dialog, including clicks
		// on ids that match no case.
		dismiss();
		switch (view.getId()) {
			case R.id.btnCancel:
				break;
			case R.id.btnInstall:
				// Hands the whole list from the constructor, as one argument, to a new task bound
				// to the constructor's context.
				new ApkDownloadTask(context).execute(apkList);
				break;
			default:
				break;
		}
	}
	
}
