/*
 * Shows one store item's details in a dialog, driven by the item's JSON: the integer "cmd" picks
 * which labels and views appear and what the main button does. onCreate binds the views, then
 * setDetails fills the texts, reads the optional "transfer" array and, for most commands, calls
 * setTransfer to build a device spinner for data transfer. Tapping the main button records the
 * command in result, runs the matching work and dismisses the dialog. The transfer button posts
 * the chosen device id to the app server through ConnectTask and colours itself by the reply. The
 * views are looked up once in onCreate and shared by all later methods, so none of those methods
 * may run before it.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.R;
import com.norvivo.freshap.fragment.AppStoreFragmentVIP;
import com.norvivo.freshap.util.ApkDownloadTask;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.ModularSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsDialogVIP extends Dialog implements android.view.View.OnClickListener {
	private JSONObject itemJson;
	private Context context;
	private TextView btnInstall, tvTitle, tvDescription, tvPrice, tvLabelDetails, tvPaymentmethod, tvAktivacijskikod;
	private TextView tvPriceTitle;
	private AppStoreFragmentVIP fragment;

	/**
	 * Values of the item's "cmd" field; setDetails and doAction branch on them, and getResult
	 * reports the one whose button was pressed.
	 */
	public static final int ACTION_PRODUCT_BUY = 20;
	public static final int ACTION_LICENCE_BUY = 30;
	public static final int ACTION_LICENCE_ACTIVATE = 31;
	public static final int ACTION_LICENCE_TAKEOVER = 32;
	public static final int ACTION_APP_INSTALL = 40;
	public static final int ACTION_APP_UPDATE = 41;

	/**
	 * Copied from "cmd" in setDetails; it stays -1 until onCreate has run and is 0 when the JSON
	 * has no usable "cmd".
	 */
	private int action = -1;

	/**
	 * Set to action only when the main button is tapped, so a caller reading getResult after the
	 * dialog closes any other way sees -1.
	 */
	private int result = -1;

	public ProductDetailsDialogVIP(Context context, AppStoreFragmentVIP fragment, JSONObject _itemJson) {
		super(context);
		itemJson = _itemJson;
		this.context = context;
		this.fragment = fragment;
	}

	public int getResult(){
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_details2);
		super.onCreate(savedInstanceState);
		btnInstall = (TextView)findViewById(R.id.btnInstall);

		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvDescription = (TextView)findViewById(R.id.tvDescription);
		tvPrice = (TextView)findViewById(R.id.tvPrice);

		tvPriceTitle = (TextView)findViewById(R.id.tvPriceTitle);
		tvLabelDetails = (TextView)findViewById(R.id.labelDetails);
		tvPaymentmethod = (TextView)findViewById(R.id.paymentmethod);
		tvAktivacijskikod = (TextView)findViewById(R.id.aktivacijskikod);

		// The transfer views are bound here, before setDetails, because setDataTransferVisibility
		// and setTransfer dereference these fields.
		dataTransferTitle = (TextView)findViewById(R.id.dataTransferTitle);
		dataTransferDeviceList = (Spinner)findViewById(R.id.dataTransferDeviceList);
		dataTransferInfo = (TextView)findViewById(R.id.dataTransferInfo);
		dataTransferButtonContainer = (LinearLayout)findViewById(R.id.dataTransferButtonContainer);
		dataTransferButton = (TextView)findViewById(R.id.dataTransferButton);

		// Stays disabled until the spinner's custom action sees a real device selected.
		dataTransferButton.setEnabled(false);


		dataTransferButton.setOnClickListener(this);
		btnInstall.setOnClickListener(this);
		setDetails();
	}

	/**
	 * Returns "" instead of throwing when the key is missing or the lookup fails, so callers can
	 * concatenate the result directly; e.g. price "5" with no "currency" gives "5".
	 */
	String getString(String id){
		String result = "";
		try {
			result = itemJson.getString(id);
			if(result == null) result = "";
		}
		catch (Exception e){
		}
		return result;
	}

	/**
	 * Returns 0 for a missing or non-numeric key; 0 matches no ACTION_ constant, so setDetails
	 * then keeps the layout's default labels.
	 */
	int getInt(String id){
		int result = 0;
		try {
			result = itemJson.getInt(id);
		}
		catch (Exception e){
		}
		return result;
	}

	private void setDetails() {
		int cmd = getInt("cmd");
		// Reset before parsing, so a missing or non-array "transfer" leaves it null and
		// setTransfer then does nothing.
		transfer = null;
		try {
			transfer = itemJson.getJSONArray("transfer");
		}
		catch (Exception e){

		}

		
		tvTitle.setText(getString("name"));
		tvDescription.setText(getString("description"));
		tvPrice.setText(getString("price") + getString("currency"));
		
		action = cmd;

		// Hidden first; setTransfer shows the section again only when transfer devices exist, so
		// commands that skip setTransfer never show it.
		setDataTransferVisibility(View.GONE);

		Resources xx = FreshApApplication.xgetResources();

		if (cmd == ACTION_PRODUCT_BUY) {
			btnInstall.setText(xx.getString(R.string.BUTTON_PRODUCT_BUY));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_PRODUCT_BUY));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);
			setTransfer();
		}
		else if (cmd == ACTION_LICENCE_ACTIVATE) {
			// Unlike the other commands, licence activation keeps the payment method and
			// activation code views visible.
			btnInstall.setText(xx.getString(R.string.BUTTON_LICENCE_ACTIVATE));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_LICENCE_ACTIVATE));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			setTransfer();
		}
		else if (cmd == ACTION_APP_INSTALL) {
			btnInstall.setText(xx.getString(R.string.BUTTON_APP_INSTALL));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_APP_INSTALL));
			tvDescription.setText(xx.getString(R.string.download_and_install_info));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);
			setTransfer();
		}
		else if (cmd == ACTION_APP_UPDATE) {
			btnInstall.setText(xx.getString(R.string.BUTTON_APP_UPDATE));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_APP_UPDATE));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);
			setTransfer();
		}
		else if (cmd == ACTION_LICENCE_TAKEOVER) {
			// Takeover clears the description and never calls setTransfer, so the transfer section
			// stays hidden.
			btnInstall.setText(xx.getString(R.string.BUTTON_LICENCE_TAKEOVER));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_LICENCE_TAKEOVER));
			tvDescription.setText("");
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);
		}
	}

	private TextView dataTransferTitle = null;
	private Spinner dataTransferDeviceList = null;
	private TextView dataTransferInfo = null;
	private LinearLayout dataTransferButtonContainer = null;
	private TextView dataTransferButton = null;

	/**
	 * Applies one visibility value to all five transfer views so they appear and disappear
	 * together.
	 */
	void setDataTransferVisibility(int v){
		dataTransferTitle.setVisibility(v);
		dataTransferDeviceList.setVisibility(v);
		dataTransferInfo.setVisibility(v);
		dataTransferButtonContainer.setVisibility(v);
		dataTransferButton.setVisibility(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInstall:
			// Recorded before doAction and dismiss, so a caller reading getResult after dismissal
			// sees the command that was confirmed.
			result = action;
			doAction();
			dismiss();
			break;
		case R.id.dataTransferButton:
			// The transfer button leaves the dialog open so the outcome can be shown on the button
			// itself.
			doTransfer();
			break;

		default:
			break;
		}
	}
	private void doAction(){
		// Only buy, install and update trigger work here; the licence commands just record result
		// for the caller.
		switch (action) {
		case ACTION_PRODUCT_BUY:
			sendEmailBuy();
			break;
		case ACTION_APP_INSTALL:
		case ACTION_APP_UPDATE:
			downloadAndInstallAPK();
			break;
		}
	}
	void sendEmailBuy(){
	}
	
	void downloadAndInstallAPK() {
		try {
			// Expects "appList" to be a JSON array, which is handed whole to ApkDownloadTask; a
			// missing key throws JSONException, which is reported silently, and no download
			// starts.
			JSONArray appList = (JSONArray)itemJson.get("appList");
	        ApkDownloadTask apkDownloadTask = new ApkDownloadTask(context);
			apkDownloadTask.execute(appList);
		} catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}
	JSONArray transfer = null;
	void setTransfer(){
		if (transfer != null) {

			Spinner spnTransferDevices = (Spinner) findViewById(R.id.dataTransferDeviceList);

			List<String> devs = new ArrayList<String>();
			List<String> devIds = new ArrayList<String>();
			
			// Position 0 is an empty placeholder with id "-1", so spinner position i corresponds
			// to transfer entry i-1; devs and devIds are filled in step as parallel lists.
			devs.add(""); devIds.add("-1");
			try {
				// A malformed entry ends the loop through the catch below, and the titles read
				// before it stay in the spinner.
				for (int i=0; i<transfer.length(); i++){
					JSONObject item = transfer.getJSONObject(i);
					devs.add(item.getString("title"));
					devIds.add("" + item.getInt("id"));
				}
			}
			catch (JSONException e) {
				ACRA.getErrorReporter().handleSilentException(e);
				e.printStackTrace();
			}

			final ModularSpinnerAdapter adapter = new ModularSpinnerAdapter(
					context, android.R.layout.simple_spinner_item, devs, devIds);

			// Recomputes the transfer button and the info text from the adapter's current
			// selection whenever the adapter runs this action.
			adapter.setCustomAction(new Runnable() {

				@Override
				public void run() {
					TextView info = ((TextView) findViewById(R.id.dataTransferInfo));
					String txt = "";
					boolean dataTransferButtonEnable = false;

					Resources xx = FreshApApplication.xgetResources();

					// Resets the button to red with its default label, clearing a green result
					// left by an earlier transfer.
					dataTransferButton.setBackgroundResource(R.drawable.button_selection_red);
					dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer));

					if (adapter.getSelectedIndex() > 0) {
						dataTransferButtonEnable = true;

						// For the selected device the info shows its "lastreceipt" and whether
						// "cert" is true; if a key is missing, the text built so far is kept and
						// the button is still enabled.
						try {
							// index 0 is the empty placeholder entry
							JSONObject transferItem = (JSONObject)transfer.get(adapter.getSelectedIndex() - 1);
							txt += "Zadnji račun:\n" + transferItem.getString("lastreceipt");
							txt += "\nCertifikat: " + (transferItem.getBoolean("cert") ? "postoji" : "ne postoji");
						}
						catch (Exception e){
						}
					}
					dataTransferButton.setEnabled(dataTransferButtonEnable);
					info.setText(txt);
				}
			});

			// The adapter is also registered as the item-selected listener, so selection events
			// reach the object that holds getSelectedIndex and the custom action.
			spnTransferDevices.setAdapter(adapter);
			spnTransferDevices.setOnItemSelectedListener(adapter);

			setDataTransferVisibility(View.VISIBLE);


		}
	}

	void doTransfer(){
		Resources xx = FreshApApplication.xgetResources();

		// Disabled for the whole request so a second tap can't start a parallel transfer.
		dataTransferButton.setEnabled(false);
		dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer_connecting));


		ConnectTask connectTask = new ConnectTask(new ConnectTask.PostExecuteListener() {
			
			@Override
			public void onPostExecute(String result) {
				Resources xx = FreshApApplication.xgetResources();

				// A null or whitespace-padded reply is normalised, and only the exact text "true"
				// counts as success: "true\n" succeeds, "TRUE" fails.
				if (result == null) result = "";
				result = result.trim();
   				if (result.equals("true")) {
					// On success the button stays disabled, so the transfer can't be repeated
					// until a new selection re-enables it.
					dataTransferButton.setBackgroundResource(R.drawable.button_selection_green);
					dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer_ok));
   				}
   				else {
					// On failure the button is re-enabled so the user can retry.
					dataTransferButton.setEnabled(true);
					dataTransferButton.setBackgroundResource(R.drawable.button_selection_red);
					dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer_nok));
   				}
			}
		});
		try {
			JSONObject data = new JSONObject();
			// The body sent is {"transferdata":{"device_id":<selected id>},"uuid":<device uuid>},
			// with the id taken from the adapter's data for the selected position.
			data.put("device_id",((ModularSpinnerAdapter)dataTransferDeviceList.getAdapter()).getSelectedData());
			JSONObject message = new JSONObject();
			message.put("transferdata", data);
			message.put("uuid",FreshApApplication.getUUID(FreshApApplication.freshApContext));

			Log.e("LicenseServer.APP_STORE_URL","https://appserver.example/FreshApServerA1New/AppStoreServlet");
			Log.e("doTransfer",message.toString());

			// ConnectTask receives the servlet URL and the JSON body as its two parameters, and
			// the reply arrives in onPostExecute above.
			connectTask.execute(new String[] {
					"https://appserver.example/FreshApServerA1New/AppStoreServlet",
					message.toString()});
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
