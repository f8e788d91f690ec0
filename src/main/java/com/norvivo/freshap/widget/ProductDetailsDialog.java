/*
 * Shows one store item from a JSON object and runs the action named by its integer "cmd": buy,
 * licence activation or takeover, or app download and install. onCreate binds the views, then
 * setDetails reads the JSON, stores cmd as action, and sets the labels per action. For buy,
 * activate, install and update it also fills a device spinner from the optional "transfer" array.
 * The main button copies action into result, runs doAction and dismisses. The transfer button
 * sends the selected device id with the app UUID through a ConnectTask and shows the outcome on
 * the button itself.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.R;
import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.util.ApkDownloadTask;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.ModularSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsDialog extends Dialog implements View.OnClickListener {

	/**
	 * These values are compared with the JSON "cmd". No branch in setDetails or doAction matches
	 * ACTION_LICENCE_BUY, so for that cmd the main button only records the result and dismisses.
	 */
	public final static int ACTION_PRODUCT_BUY = 20;
	public final static int ACTION_LICENCE_BUY = 30;
	public final static int ACTION_LICENCE_ACTIVATE = 31;
	public final static int ACTION_LICENCE_TAKEOVER = 32;
	public final static int ACTION_APP_INSTALL = 40;
	public final static int ACTION_APP_UPDATE = 41;

	/**
	 * action holds the cmd read in setDetails. result stays -1, which matches no constant, until
	 * the main button copies action into it.
	 */
	private int action = -1;
	private int result = -1;

	private JSONObject itemJson;

	private Context context;

	private AppStoreFragment fragment;

	private TextView btnInstall;

	private TextView tvTitle;
	private TextView tvDescription;
	private TextView tvPrice;
	private TextView tvPriceTitle;
	private TextView tvLabelDetails;
	private TextView tvPaymentmethod;
	private TextView tvAktivacijskikod;

	private TextView dataTransferTitle = null;
	private Spinner dataTransferDeviceList = null;
	private TextView dataTransferInfo = null;
	private LinearLayout dataTransferButtonContainer = null;
	private TextView dataTransferButton = null;

	public ProductDetailsDialog(Context context, AppStoreFragment fragment, JSONObject _itemJson) {
		super(context);
		itemJson = _itemJson;
		this.context = context;
		this.fragment = fragment;
	}

	public int getResult() {
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as the window requires. Here
		// the content is set before super.onCreate is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_details2);
		super.onCreate(savedInstanceState);

		btnInstall = (TextView) findViewById(R.id.btnInstall);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPriceTitle = (TextView) findViewById(R.id.tvPriceTitle);

		tvLabelDetails = (TextView) findViewById(R.id.labelDetails);
		tvPaymentmethod = (TextView) findViewById(R.id.paymentmethod);
		tvAktivacijskikod = (TextView) findViewById(R.id.aktivacijskikod);

		dataTransferTitle = (TextView) findViewById(R.id.dataTransferTitle);
		dataTransferDeviceList = (Spinner) findViewById(R.id.dataTransferDeviceList);
		dataTransferInfo = (TextView) findViewById(R.id.dataTransferInfo);
		dataTransferButtonContainer = (LinearLayout) findViewById(R.id.dataTransferButtonContainer);
		dataTransferButton = (TextView) findViewById(R.id.dataTransferButton);
		// The transfer button starts disabled, and only the spinner callback enables it once a
		// real device is selected.
		dataTransferButton.setEnabled(false);
		dataTransferButton.setOnClickListener(this);

		btnInstall.setOnClickListener(this);

		setDetails();
	}

	/**
	 * Returns "" when the key is missing, because JSONObject.getString throws and the exception is
	 * swallowed. Absent fields therefore display as empty text.
	 */
	String getString(String id) {
		String string = "";
		try {
			string = itemJson.getString(id);
			if (string == null)
				string = "";
		} catch (Exception e) {
		}
		return string;
	}

	/**
	 * Returns 0 for a missing or unreadable key. Since 0 matches no action constant, an item
	 * without "cmd" falls through every branch in setDetails.
	 */
	int getInt(String id) {
		int i = 0;
		try {
			i = itemJson.getInt(id);
		} catch (Exception e) {
		}			
		return i;		
	}
	
	private void setDetails() {

		int cmd = getInt("cmd");
		String title = getString("name");
		String description = getString("description");
		String price = getString("price");
		String currency = getString("currency");

		// The field is reset on each call and stays null when the item has no "transfer" array.
		// setTransfer then returns at once and the transfer section stays hidden.
		transfer = null;
		try {
			transfer = itemJson.getJSONArray("transfer");
		} catch (Exception e) {
		}

		tvTitle.setText(title);
		tvDescription.setText(description);
		// Price and currency are joined without a separator, so "12.50" and "EUR" show as
		// "12.50EUR".
		tvPrice.setText(price + currency);

		action = cmd;

		// The transfer section is hidden first, and only a setTransfer call that finds a transfer
		// array shows it again.
		setDataTransferVisibility(View.GONE);
		
		Resources xx = FreshApApplication.xgetResources();

		if (ACTION_PRODUCT_BUY == cmd) {
			btnInstall.setText(xx.getString(R.string.BUTTON_PRODUCT_BUY));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_PRODUCT_BUY));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);

			setTransfer();
			
		} else if (ACTION_LICENCE_ACTIVATE == cmd) {
			// Unlike the other branches, activation leaves the payment method and activation code
			// views visible, because licenceActivate reads the code typed into aktivacijskikod.
			btnInstall.setText(xx.getString(R.string.BUTTON_LICENCE_ACTIVATE));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_LICENCE_ACTIVATE));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);

			setTransfer();
			
		} else if (ACTION_APP_INSTALL == cmd) {
			btnInstall.setText(xx.getString(R.string.BUTTON_APP_INSTALL));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_APP_INSTALL));
			tvTitle.setText(title);
			// For install, the item's description is replaced by a fixed download-and-install
			// text.
			tvDescription.setText(xx.getString(R.string.download_and_install_info));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);

			setTransfer();
			
		} else if (ACTION_APP_UPDATE == cmd) {
			btnInstall.setText(xx.getString(R.string.BUTTON_APP_UPDATE));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_APP_UPDATE));
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);

			setTransfer();
			
		} else if (ACTION_LICENCE_TAKEOVER == cmd) {
			// Takeover clears the description and never calls setTransfer, so no device spinner
			// appears.
			btnInstall.setText(xx.getString(R.string.BUTTON_LICENCE_TAKEOVER));
			tvLabelDetails.setText(xx.getString(R.string.DESCR_LICENCE_TAKEOVER));
			tvDescription.setText("");
			tvPriceTitle.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvPaymentmethod.setVisibility(View.GONE);
			tvAktivacijskikod.setVisibility(View.GONE);
		}
	}

	void setDataTransferVisibility(int v) {
		// All five transfer views are always shown or hidden together.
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
			// The pressed action is recorded in result before it runs and the dialog closes.
			result = action;
			doAction();
			dismiss();
			break;

		case R.id.dataTransferButton:
			doTransfer();
			break;
			
		default:
			break;
		}
	}

	private void doAction() {
		switch (action) {
		case ACTION_PRODUCT_BUY:
			sendEmailBuy();
			break;
		case ACTION_LICENCE_ACTIVATE:
			licenceActivate();
			break;
		case ACTION_LICENCE_TAKEOVER:
			licenceTakeover();
			break;
		case ACTION_APP_INSTALL:
		// Install and update share the same download path.
		case ACTION_APP_UPDATE:
			downloadAndInstallAPK();
			break;
		default:
			break;
		}
	}

	void sendEmailBuy() {
		fragment.sendEmailBuy(itemJson);
	}

	void downloadAndInstallAPK() {
		try {
			// The whole "appList" array goes to ApkDownloadTask. If the key is missing, that is
			// reported silently and nothing is downloaded.
			JSONArray appList = (JSONArray) itemJson.get("appList");

			ApkDownloadTask apkDownloadTask = new ApkDownloadTask(context);
			apkDownloadTask.execute(appList);
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}

	void licenceTakeover() {
		fragment.sendLicenceTakeover(itemJson);
	}

	void licenceActivate() {
		dismiss();

		EditText et = (EditText) findViewById(R.id.aktivacijskikod);
		String paymentData = et.getText().toString();

		String id = "";
		
		// Passes an empty id, the fixed field name "aktivacijskikod" and the text from that view
		// to the fragment.
		fragment.sendLicenceActivate(id, "aktivacijskikod", paymentData);
	}

	/**
	 * setDetails sets this field, and setTransfer and the spinner callback read it. Entry i
	 * corresponds to spinner position i+1.
	 */
	JSONArray transfer = null; 
	
	void setTransfer() {
		
		if (transfer == null)
			return; 
		
		Spinner spnTransferDevices = (Spinner) findViewById(R.id.dataTransferDeviceList);

		// The label and id lists run in parallel and start with a blank entry whose id is "-1", so
		// position 0 means no device. For example, [{title:"A",id:7}] gives labels ["","A"] and
		// ids ["-1","7"].
		List<String> devs = new ArrayList<String>();
		List<String> devIds = new ArrayList<String>();
		devs.add("");
		devIds.add("-1");
		
		try {
			// An entry without "title" or "id" ends the loop after a silent report, and the
			// devices read before it remain in the lists.
			for (int i = 0; i < transfer.length(); i++) {
				JSONObject item = transfer.getJSONObject(i); 				
				devs.add(item.getString("title"));
				devIds.add(""+item.getInt("id"));
			}
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}

		ModularSpinnerAdapter adapter = new ModularSpinnerAdapter(context, android.R.layout.simple_spinner_item,
				devs, devIds);

		// Each time this runnable runs, it resets the button to red with its default text,
		// clearing any earlier transfer outcome. It enables the button and fills the info text
		// only for a real device.
		adapter.setCustomAction(new Runnable() {

			@Override
			public void run() {

				TextView info = (TextView) findViewById(R.id.dataTransferInfo);
				String txt = "";
				boolean dataTransferButtonEnable = false; 
				
				Resources xx = FreshApApplication.xgetResources();
				dataTransferButton.setBackgroundResource(R.drawable.button_selection_red);											
				dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer));

				if (adapter.getSelectedIndex() > 0) {
					dataTransferButtonEnable = true;
					
					try {			
						// Index 0 is the empty entry, so the transfer list is offset by one
						JSONObject transferItem = (JSONObject) transfer.get(adapter.getSelectedIndex()-1); 
						// If "lastreceipt" or "cert" is missing, the exception is swallowed and
						// the info shows only the lines built so far. The button stays enabled.
						txt += "Zadnji račun:\n"+transferItem.getString("lastreceipt"); 
						txt += "\nCertifikat: "+(transferItem.getBoolean("cert")?"postoji":"ne postoji");  
					} catch (Exception e) {
					}
				}
				
				dataTransferButton.setEnabled(dataTransferButtonEnable);

				info.setText(txt);
			}
		});
		spnTransferDevices.setAdapter(adapter);
		// The adapter is also the selection listener, so the selection that doTransfer later reads
		// through getSelectedData reaches it.
		spnTransferDevices.setOnItemSelectedListener(adapter);

		setDataTransferVisibility(View.VISIBLE); 
	}

	void doTransfer() {
		
		Resources xx = FreshApApplication.xgetResources();
		
		// Disabling the button and showing the connecting text blocks repeat presses while the
		// request is pending.
		dataTransferButton.setEnabled(false);
		dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer_connecting));

		ConnectTask connectTask = new ConnectTask(new ConnectTask.PostExecuteListener() {

			@Override
			public void onPostExecute(String result) {

				Resources xx = FreshApApplication.xgetResources();

				// A null result counts as empty, so trim cannot throw. Only an exact "true", after
				// trimming, counts as success.
				result = (result == null ? "" : result); 
				
				if (result.trim().equals("true")) {
					// On success the button stays disabled and turns green. On failure it is
					// re-enabled in red so the transfer can be retried.
					dataTransferButton.setBackgroundResource(R.drawable.button_selection_green);											
					dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer_ok));
				} else {
					dataTransferButton.setEnabled(true);
					dataTransferButton.setBackgroundResource(R.drawable.button_selection_red);											
					dataTransferButton.setText(xx.getString(R.string.cmd_data_transfer_nok));
				}
				
				
			}
		});

		try {
			JSONObject data = new JSONObject();
			// device_id is the selected entry's id string, such as "7", or "-1" for the blank
			// entry.
			data.put("device_id", ((ModularSpinnerAdapter)dataTransferDeviceList.getAdapter()).getSelectedData());
			
			JSONObject message = new JSONObject();
			// The message has the shape {"transferdata":{"device_id":...},"uuid":...}.
			message.put("transferdata", data);
			message.put("uuid", FreshApApplication.getUUID(FreshApApplication.freshApContext));

			Log.e("LicenseServer.APP_STORE_URL", "https://freshap.example/FreshApServerA1New/AppStoreServlet");
			Log.e("doTransfer", message.toString());
			
			// If building the message throws, the error is only printed and the button stays
			// disabled with its connecting text.
			connectTask.execute("https://freshap.example/FreshApServerA1New/AppStoreServlet", message.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
