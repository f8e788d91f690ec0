/*
 * Shows one licence's details in a dialog, along with the actions allowed by its status and its
 * pending operation. The constructor wraps the JSON in a Licence, and onCreate inflates the layout
 * and calls drawDialog. drawDialog refreshes the APK lists, fills the text fields and icon, then
 * dispatches on status to a setup method. That method shows or hides action layouts and enables or
 * disables buttons according to the pending value. A button click sends a named licence message
 * through the StoreCallback, passing this dialog. update() takes a server reply and redraws from
 * its "details" object, replacing itemJson and licence together.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.R;
import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.model.Licence;
import com.norvivo.freshap.model.LicenceStatus;
import com.norvivo.freshap.util.DownloadIcon2;
import com.norvivo.freshap.util.StoreCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  LicenceDetailsDialogVIP extends Dialog implements android.view.View.OnClickListener
{
	private int 		action		= -1;
	private int 		result		= -1;
	private TextView 	dataTransferTitle		= null;
	private Spinner		dataTransferDeviceList	= null;
	private TextView 	dataTransferInfo		= null;
	private LinearLayout 	dataTransferButtonContainer		= null;
	
	private TextView 	dataTransferButton		= null;

	private Context 	context					= null;
	private StoreCallback fragment 			= null;

	public JSONObject itemJson = null;
	public Licence licence = null;
	public JSONArray apkList = null;
	public JSONArray apkListVersion = null;
	public JSONArray apkListInstall = null;
	/**
	 * Starts true, and setAPKlists only ever clears it, when the install list comes back empty.
	 * setupACTIVE reads it to enable or disable the install button.
	 */
	public boolean needInstall = true;
	/**
	 * Numbering counter for setText(TextView): each call writes the current value and then
	 * increments it, so successive calls show 1, 2, 3.
	 */
	int counter = 1;
	JSONArray transfer = null;

	public LicenceDetailsDialogVIP(Context context, final StoreCallback fragment, JSONObject jobj)
	{
		super(context);
		Log.e("LicenceDetailsDialogVIP", "LicenceDetailsDialogVIP");
		licence = new Licence(jobj);
		itemJson = jobj;
		this.context 	= context;
		this.fragment	= fragment;
	}
	
	public int getResult()
	{
		return result;
	}

	/**
	 * Reads the "apk" array from itemJson and derives the install and version lists from it. A
	 * JSONException, such as a missing "apk" key, is swallowed, which leaves the earlier lists and
	 * needInstall as they were.
	 */
	public void setAPKlists()
	{
		try {
			apkList = itemJson.getJSONArray("apk");
			apkListInstall = AppStoreFragment.getAPKinstallList(apkList, context);
			apkListVersion = AppStoreFragment.getAPKinstallListVersion(apkList, context);
			int len = apkListInstall.length();
			if (len == 0) {
				needInstall = false;
			}

		} catch (JSONException jsonException) {
		}
	}
	TextView findTV(int id)
	{
		return (TextView)findViewById(id);
	}
	LinearLayout findLayout(int id)
	{
		return (LinearLayout)findViewById(id);
	}
	View findView(int id)
	{
		return (View)findViewById(id);
	}
	/**
	 * Gray background with no listener, so clicks on the button no longer reach onClick.
	 */
	void disableButton(int id)
	{
		TextView v = findTV(id);
		if (v == null) { return; }
		v.setBackgroundResource(R.drawable.button_selection_gray);
		v.setOnClickListener(null);
	}
	void enableButton(int id)
	{
		TextView v = findTV(id);
		if (v == null) { return; }
		v.setBackgroundResource(R.drawable.button_selection_red);
		v.setOnClickListener(this);
	}
	void setText(int id, String str)
	{
		TextView tv = findTV(id);
		if (null == tv) { return; }
		tv.setText(str);
	}
	void setText(TextView tv, String str)
	{
		tv.setText(str);
	}
	void setText(TextView tv) {
		tv.setText("" + counter);
		counter++;
	}
	/**
	 * GONE removes the layout from the flow, so the layouts below move up, rather than leaving an
	 * empty gap.
	 */
	void showLayout(boolean show, int id)
	{
		LinearLayout v = findLayout(id); if (v == null) { return; }
		if (!show) {
			v.setVisibility(View.GONE);
		} else
		{
			v.setVisibility(View.VISIBLE);
		}
	}
	void showView(boolean show, int id)
	{
		View v = findView(id); if (v == null) { return; }
		if (!show) {
			v.setVisibility(View.GONE);
		} else
		{
			v.setVisibility(View.VISIBLE);
		}
	}
	void hideNotJetImplemented(){showView(false, R.id.lblNotJetImplemented);}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("LicenceDetailsDialogVIP", "onCreate");
		// The window feature must be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_licence_details2);
		super.onCreate(savedInstanceState);

		drawDialog();
	}
	/**
	 * Ignores null input and any status other than "ok". org.json throws rather than returning
	 * null when "status" or "details" is missing, so those cases end in the catch and are reported
	 * through ACRAhandle. A reply like {"status":"ok","details":{...}} replaces the licence and
	 * redraws the dialog.
	 */
	public void update(String szWS)
	{
		if (szWS == null) return;
		try {
			JSONObject jobj= new JSONObject(szWS);
			System.out.println("LicenceDetailsDialogVIP.update: "+jobj.toString(2));
			String status = jobj.getString("status");
			if (!status.equals("ok")) return;
			jobj = jobj.getJSONObject("details");
			if (jobj == null) return;
			licence = new Licence(jobj);
			itemJson = jobj;
			drawDialog();
		} catch (JSONException e) {
			ACRAhandle.printStackTrace(e);
		}
	}
	/**
	 * Builds one line per entry. For example, name "pos", version 12 and versionInstalled 10 give
	 * "pos v.12 (10)\n", and versionInstalled -1 gives "pos v.12\n". A missing key in any entry
	 * throws, and nothing is returned.
	 */
	public String getAPKversionString() throws JSONException {
		if (apkListVersion == null) return "";
		String retTxt = "";
		for  (int i = 0; i < apkListVersion.length(); i++)
		{
			JSONObject item  =  apkListVersion.getJSONObject(i);
			String name = item.getString("name");
			int    version = item.getInt("version");
			int versionInstalled = item.getInt("versionInstalled");
			retTxt = retTxt + name + " v." + version;
			String s = "";
			if (-1 != versionInstalled) {
				s = " ("+versionInstalled+")";
			}
			retTxt = retTxt + s + "\n";
		}
		return retTxt;
	}

	/**
	 * setAPKlists runs first, so needInstall and apkListVersion are current before setupACTIVE
	 * reads them. The not-implemented label is shown here and each setup method hides it, so a
	 * status that matches no case leaves it visible.
	 */
	public void drawDialog() {


		setAPKlists();

		setupAppNone();
		showView(true, R.id.lblNotJetImplemented);
		enableButton(R.id.btnResetOK);
		setText(R.id.titleLic, licence.getType());
		enableButton(R.id.btnDelete);
		setText(R.id.txtCode, licence.getCode());
		setText(R.id.txtStatus, licence.getTitle());
		setText(R.id.txtUuid, licence.getUuid());
		String status = licence.getStatus();
		String pending = licence.getPending();
		if (FreshApSettings.hideDevIcon) {
			View view = findViewById(R.id.licenceIcon);
			view.setVisibility(View.GONE);
		} else {
			String url = licence.getImage();
			ImageView view = (ImageView) findViewById(R.id.licenceIcon);
			// Loading is handed to DownloadIcon2 together with the target view.
			new DownloadIcon2(url, view);
		}
		Log.e("LicenceDetailsDialogVIP", "status: "+status+" pending: "+pending);
		// A string switch throws NullPointerException on a null status. Any other unmatched value
		// skips setup, and the action layouts keep whatever state they had.
		switch (status) {
			case "NEW":
				setupNEW(pending);
				break;
			case "SUSPEND":
				setupSUSPEND(pending);
				break;
			case "ACTIVE":
				setupACTIVE(pending);
				break;
			case "WARNING":
				setupWARNING(pending);
				break;
			case "SLEEP":
				setupSLEEP(pending);
				break;
		}

		// Runs after the setup methods, so it overrides any TEST layout they chose to show.
		if (FreshApSettings.hideDevStuff)
		{
			showView(false, R.id.layResetTEST);
			showView(false, R.id.layActivateTEST);
			showView(false, R.id.layTakeoverTEST);
			showView(false, R.id.layRenewTEST);
			showView(false, R.id.laySleepTEST);
		}

	}

	void licenceLayouts(boolean activate, boolean takeover, boolean renew, boolean sleep)
	{
		showLayout(activate, R.id.layActivate);
		showLayout(takeover, R.id.layTakeover);
		showLayout(renew, R.id.layRenew);
		showLayout(sleep, R.id.laySleep);
	}
	/**
	 * Setup methods show the matching TEST layout while an operation is pending, alongside
	 * enabling that operation's OK and NOK buttons.
	 */
	void licenceLayoutsTEST(boolean activate, boolean takeover, boolean renew, boolean sleep)
	{
		showLayout(activate, R.id.layActivateTEST);
		showLayout(takeover, R.id.layTakeoverTEST);
		showLayout(renew, R.id.layRenewTEST);
		showLayout(sleep, R.id.laySleepTEST);
	}

	/**
	 * Joins the timestamp and the message, trims them, and appends one newline. For example,
	 * tsWhen null with msg "done" gives "\ndone", which trims to "done" and returns "done\n". Both
	 * null give "\n".
	 */
	String getTSmsg(LicenceStatus ls)
	{
		String s = ls.getTsWhen();
		if (s == null) s = "";
		String m = ls.getMsg();
		if (m == null) m = "";
		String t = s + "\n" + m;
		t = t.trim();
		t = t + "\n";
		return t;
	}
	/**
	 * Pending "" offers Activate. Pending "ACTIVATION" disables Activate and enables its OK and
	 * NOK buttons. Any other pending value changes no layouts, and a null value throws in the
	 * switch.
	 */
	void setupNEW(String pending)
	{
		hideNotJetImplemented();

		showView(false, R.id.layAppInstall);

		switch (pending) {
			case "":
				licenceLayouts(true, false, false, false);
				licenceLayoutsTEST(false, false, false, false);
				setText(R.id.txtActivate, getTSmsg(licence.getStatusActivate()));
				enableButton(R.id.btnActivate);
				break;
			case "ACTIVATION":
				licenceLayouts(true, false, false, false);
				licenceLayoutsTEST(true, false, false, false);
				setText(R.id.txtActivate, getTSmsg(licence.getStatusActivate()));
				disableButton(R.id.btnActivate);
				enableButton(R.id.btnActivateNOK);
				enableButton(R.id.btnActivateOK);
				break;
		}
	}

	/**
	 * True only when the code's second character is "Y" and the status is WARNING or SUSPEND. For
	 * example, "AY12" with SUSPEND gives true, while "AX12" or "A" gives false.
	 */
	boolean isYWS()
	{
		String cd = licence.getCode();
		if (cd == null) return false;
		if (cd.length() < 2) return false;
		if (cd.substring(1,2).equals("Y")) {
			String st = licence.getStatus();
			if (st.equals("WARNING")) return true;
			if (st.equals("SUSPEND")) return true;
		}
		return false;
	}
	/**
	 * Reuses the ACTIVE layout and rules unchanged.
	 */
	void setupWARNING(String pending)
	{
		Log.e("LicenceDetailsDialogVIP", "setupWARNING: pending: "+pending);
		setupACTIVE(pending);
	}

	/**
	 * Checks only the second character. For example, "AY" becomes "AYaaaaa" and gives true, while
	 * "A" becomes "Aaaaaa" and gives false.
	 */
	boolean isY(String cd)
	{
		if (cd == null) return false;
		// padding keeps substring(1,2) valid for short codes
		cd = cd + "aaaaa";
		if (cd.substring(1,2).equals("Y")) {
			return true;
		}
		return false;
	}
	/**
	 * The install layout appears only when the device uuid has a licence, and takeover only when
	 * it does not. Renew appears only when isYWS holds, and sleep only for codes without "Y".
	 * Pending "ACTIVATION" and "TRANSFER" share the takeover confirm buttons.
	 */
	void setupACTIVE(String pending)
	{
		Log.e("LicenceDetailsDialogVIP", "setupACTIVE: pending: "+pending);
		hideNotJetImplemented();

		showView(licence.isUuidHaveLic(), R.id.layAppInstall);
		boolean TJY = licence.isUuidHaveLic() == false;
		boolean RWY = isYWS();
		boolean AYS = isY(licence.getCode()) == false;
		boolean SWK = licence.canSleep();

		System.out.println("         licY: "+!AYS);
		System.out.println("LastSleepDate: "+licence.getLastSleepDate());
		System.out.println("     canSleep: "+SWK);

		switch (pending) {
			case "":
				licenceLayouts(false, TJY, RWY, AYS);
				licenceLayoutsTEST(false, false, false, false);
				setText(R.id.txtTakeover, getTSmsg(licence.getStatusTakeover()));
				enableButton(R.id.btnTakeover);
				setText(R.id.txtSleep, getTSmsg(licence.getStatusSleep()));
				// Renew and sleep layouts can be visible while their buttons stay gray, because
				// visibility and enablement are decided by separate flags.
				if (SWK) {
					enableButton(R.id.btnSleep);
				} else {
					disableButton(R.id.btnSleep);
				}
				setText(R.id.txtRenew, getTSmsg(licence.getStatusRenew()));
				if (RWY) {
					enableButton(R.id.btnRenew);
				} else {
					disableButton(R.id.btnRenew);
				}
				break;
			case "RENEW":
				licenceLayouts(false, TJY, RWY, AYS);
				licenceLayoutsTEST(false, false, true, false);
				setText(R.id.txtTakeover, getTSmsg(licence.getStatusTakeover()));
				disableButton(R.id.btnTakeover);
				setText(R.id.txtRenew, getTSmsg(licence.getStatusRenew()));
				disableButton(R.id.btnRenew);
				setText(R.id.txtSleep, getTSmsg(licence.getStatusSleep()));
				disableButton(R.id.btnSleep);
				enableButton(R.id.btnRenewNOK);
				enableButton(R.id.btnRenewOK);
				break;

			case "SLEEP":
				licenceLayouts(false, TJY, RWY, AYS);
				licenceLayoutsTEST(false, false, false, true);
				setText(R.id.txtTakeover, getTSmsg(licence.getStatusTakeover()));
				disableButton(R.id.btnTakeover);
				setText(R.id.txtRenew, getTSmsg(licence.getStatusRenew()));
				disableButton(R.id.btnRenew);
				setText(R.id.txtSleep, getTSmsg(licence.getStatusSleep()));
				disableButton(R.id.btnSleep);
				enableButton(R.id.btnSleepNOK);
				enableButton(R.id.btnSleepOK);
				break;

			case "ACTIVATION":
			case "TRANSFER":
				licenceLayouts(false, TJY, RWY, AYS);
				licenceLayoutsTEST(false, true, false, false);
				setText(R.id.txtTakeover, getTSmsg(licence.getStatusTakeover()));
				disableButton(R.id.btnTakeover);
				setText(R.id.txtRenew, getTSmsg(licence.getStatusRenew()));
				disableButton(R.id.btnRenew);
				setText(R.id.txtSleep, getTSmsg(licence.getStatusSleep()));
				disableButton(R.id.btnSleep);
				enableButton(R.id.btnTakeoverNOK);
				enableButton(R.id.btnTakeoverOK);
				break;
		}

		// Runs for every pending value, including ones that matched no case above.
		if (needInstall) {
			enableButton(R.id.btnAppInstall);
		} else {
			disableButton(R.id.btnAppInstall);
		}
		String str = "";
		try {
			// If an entry is malformed, str keeps "" and the install text is cleared.
			str = getAPKversionString();
		} catch (JSONException ignored) {
		}
		setText(R.id.txtAppInstall, str);
	}
	/**
	 * The activate layout is offered only for codes without "Y". Pending values behave as in
	 * setupNEW.
	 */
	void setupSLEEP(String pending)
	{
		Log.e("LicenceDetailsDialogVIP", "setupSLEEP: pending: "+pending);
		showView(false, R.id.layAppInstall);
		hideNotJetImplemented();
		boolean TJY = licence.isUuidHaveLic() == false;
		boolean AYS = isY(licence.getCode()) == false;

		switch (pending) {
			case "":
				licenceLayouts(AYS, false, false, false);
				licenceLayoutsTEST(false, false, false, false);
				setText(R.id.txtActivate, getTSmsg(licence.getStatusActivate()));
				enableButton(R.id.btnActivate);
				break;
			case "ACTIVATION":
				licenceLayouts(AYS, false, false, false);
				licenceLayoutsTEST(true, false, false, false);
				setText(R.id.txtActivate, getTSmsg(licence.getStatusActivate()));
				disableButton(R.id.btnActivate);
				enableButton(R.id.btnActivateNOK);
				enableButton(R.id.btnActivateOK);
				break;
		}
	}

	/**
	 * Only the renew layout can appear, and only for "Y" codes. txtRenew is filled after the
	 * switch, whatever the pending value.
	 */
	void setupSUSPEND(String pending)
	{
		showView(false, R.id.layAppInstall);
		hideNotJetImplemented();
		boolean RWY = isYWS();

		switch (pending) {
			case "":
				licenceLayouts(false, false, RWY, false);
				licenceLayoutsTEST(false, false, false, false);
				if (RWY) {
					enableButton(R.id.btnRenew);
				} else
				{
					disableButton(R.id.btnRenew);
				}
				break;
			case "RENEW":
				licenceLayouts(false, false, RWY, false);
				licenceLayoutsTEST(false, false, true, false);
				disableButton(R.id.btnRenew);
				enableButton(R.id.btnRenewOK);
				enableButton(R.id.btnRenewNOK);
				break;
		}
		setText(R.id.txtRenew, getTSmsg(licence.getStatusRenew()));
	}
	void setDataTransferVisibility(int vis)
	{
		dataTransferTitle.setVisibility(vis);
		dataTransferDeviceList.setVisibility(vis);
		dataTransferInfo.setVisibility(vis);
		dataTransferButtonContainer.setVisibility(vis);
		dataTransferButton.setVisibility(vis);
	}

	void setupAppNone()
	{
	}
	void showMsg(String msg)
	{
	}
	/**
	 * Every action button sends the licence code and one of three modes: "" to start, "OK" to
	 * confirm, or "NOK" to reject. The numeric argument is always 0 and the dialog itself is
	 * passed along. The dialog stays open for all of these except install.
	 */
	@Override
	public void onClick(View view)
	{
		String code  = licence.getCode();

		switch (view.getId()) {
	case R.id.btnActivateNOK:
		showMsg("ActivateNOK");
		fragment.sendLicenceMsg("licenceActivate", code, "NOK", 0, this);
		break;
	case R.id.btnActivateOK:
		showMsg("ActivateOK");
		fragment.sendLicenceMsg("licenceActivate", code, "OK", 0, this);
		break;
	case R.id.btnActivate:
		showMsg("Activate");
		fragment.sendLicenceMsg("licenceActivate", code, "", 0, this);
		break;

	case R.id.btnTakeoverNOK:
		showMsg("TakeoverNOK");
		fragment.sendLicenceMsg("licenceTakeover", code, "NOK", 0, this);
		break;
	case R.id.btnTakeoverOK:
		showMsg("TakeoverOK");
		fragment.sendLicenceMsg("licenceTakeover", code, "OK", 0, this);
		break;
	case R.id.btnTakeover:
		showMsg("Takeover");
		fragment.sendLicenceMsg("licenceTakeover", code, "", 0, this);
		break;

	case R.id.btnRenewNOK:
		showMsg("RenewNOK");
		fragment.sendLicenceMsg("licenceRenew", code, "NOK", 0, this);
		break;
	case R.id.btnRenewOK:
		showMsg("RenewOK");
		fragment.sendLicenceMsg("licenceRenew", code, "OK", 0, this);
		break;
	case R.id.btnRenew:
		showMsg("Renew");
		fragment.sendLicenceMsg("licenceRenew", code, "", 0, this);
		break;

	case R.id.btnSleepNOK:
		showMsg("SleepNOK");
		fragment.sendLicenceMsg("licenceSleep", code, "NOK", 0, this);
		break;
	case R.id.btnSleepOK:
		showMsg("SleepOK");
		fragment.sendLicenceMsg("licenceSleep", code, "OK", 0, this);
		break;
	case R.id.btnSleep:
		showMsg("Sleep");
		fragment.sendLicenceMsg("licenceSleep", code, "", 0, this);
		break;
			case R.id.btnResetOK:
				showMsg("Reset");
				fragment.sendLicenceMsg("licenceReset2NEW", code, "", 0, this);
				break;
	case R.id.btnDelete:
		showMsg("Delete");
		fragment.sendLicenceMsg("licenceDelete", code, "", 0, this);
		break;

	// The dialog closes first. The install list is requested only if the callback reports the
	// licence as active, not pending, and licensed on this uuid.
	case R.id.btnAppInstall:
		showMsg("Install");
		dismiss();

		boolean canInstall = fragment.isActiveNotPendingHaveLic(licence.getStatus(), licence.getPending(), licence.isUuidHaveLic() );
		if (!canInstall) {
			break;
		}
		fragment.getInstallList();

		break;
		}
	}
}
