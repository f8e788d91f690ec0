/*
 * Shows one store item and picks a single button action from its JSON. If "owned" is false the
 * action is purchase. Otherwise it is install, update or none, depending on whether the package is
 * installed and on a version comparison. onCreate binds the views and calls setDetails, and the
 * button stores the action in result, runs installOrPurchase and dismisses. Purchase opens a
 * PurchaseDialog for the same item and fragment.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvivo.freshap.R;
import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.util.ApkDownloadTask;
import com.norvivo.freshap.util.PackageUtil;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsDialogOLD extends Dialog implements View.OnClickListener {

	/**
	 * These constants are distinct from -1, which means no action.
	 */
	public final static int ACTION_BUY = 0;
	public final static int ACTION_INSTALL = 1;
	private final static int ACTION_UPDATE = 2;

	private AppStoreFragment fragment;
	private Context context; 

	private int action = -1;
	private int result = -1;

	private JSONObject itemJson;

	private TextView btnInstall;

	private TextView tvTitle;
	private TextView tvDescription;
	private TextView tvPrice;

	public ProductDetailsDialogOLD(Context context, AppStoreFragment fragment, JSONObject _itemJson) {
		super(context);
		itemJson = _itemJson;
		this.fragment = fragment;
		this.context = context; 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_details);
		super.onCreate(savedInstanceState);

		btnInstall = (TextView) findViewById(R.id.btnInstall);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvPrice = (TextView) findViewById(R.id.tvPrice);

		btnInstall.setOnClickListener(this);

		setDetails(itemJson);
	}

	private void setDetails(JSONObject json) {
		try {

			tvTitle.setText(json.getString("name"));

			// Description and price are optional. Price is shown only when both keys exist, joined
			// with a space, for example "9.99 EUR".
			if (json.has("description"))
				tvDescription.setText(json.getString("description"));

			if (json.has("price") && json.has("currency"))
				tvPrice.setText((json.getString("price") + " " + json.getString("currency")));

			// A missing "name" or "owned" throws into the catch below. That reports the error
			// silently and leaves action at -1 with the button text from the layout.
			if (json.getBoolean("owned")) {

				String packageName = null;
				if (itemJson.has("packageName"))
					packageName = itemJson.getString("packageName");

				if (packageName == null) {
					btnInstall.setText(getContext().getString(R.string.cancel));
					action = -1;
				}
				if (PackageUtil.isInstalled(getContext(), packageName)) {
					// If app is installed, check version
					if (PackageUtil.versionCompare(context, itemJson.getString("version"), packageName) < 0) {
						// If version is lower than one in product info, set
						// action update
						action = ACTION_UPDATE;
						btnInstall.setText(getContext().getString(R.string.cmd_update));
					} else {
						// Version is latest, set action cancel
						btnInstall.setText(getContext().getString(R.string.cancel));
						action = -1;
					}
				} else {
					action = ACTION_INSTALL;
					btnInstall.setText(getContext().getString(R.string.cmd_install));
				}
			} else {
				action = ACTION_BUY;
				btnInstall.setText(getContext().getString(R.string.cmd_purchase));
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnInstall:
			result = action;
			installOrPurchase();
			dismiss();
			break;
		default:
			break; 
		}

	}

	private void installOrPurchase() {
		switch (action) {
		case ACTION_BUY:

			// The dialog is dismissed before the PurchaseDialog opens, so only the new dialog
			// remains. The later dismiss in onClick then has no visible effect.
			dismiss();
			new PurchaseDialog(context, fragment, itemJson).show();
			break;

		case ACTION_INSTALL:
		case ACTION_UPDATE:
			try {
				// A missing "apkUrl" is reported silently.
				String url = itemJson.getString("apkUrl");
				ApkDownloadTask apkDownloadTask = new ApkDownloadTask(context);
			} catch (JSONException e) {
				ACRA.getErrorReporter().handleSilentException(e);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns -1 until the button is pressed, then the action that was chosen.
	 */
	public int getResult() {
		return result;
	}
}
