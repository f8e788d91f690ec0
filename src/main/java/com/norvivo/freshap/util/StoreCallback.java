/*
 * Defines the calls that the licence tools and store dialogs make back into the store screen.
 * These cover sending licence and cart commands, rebuilding or updating the grid, storing
 * preferences and closing the progress dialog.
 */
package com.norvivo.freshap.util;

import android.content.SharedPreferences;

import com.norvivo.freshap.widget.CartDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceDetailsDialogVIP;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store screen as the licence tools and the store's dialogs call it back: AppStoreFragment,
 * and AppStoreFragmentVIP of the older version.
 */
public interface StoreCallback {
	/**
	 * Values for the nidm argument. LicenceTool sends with SHOW and dismisses the dialog in its
	 * listener; LicenceMsgTool sends with HIDDEN and never dismisses.
	 */
	public static final int PROGRESS_DIALOG_SHOW = 0;
	public static final int PROGRESS_DIALOG_HIDDEN = 9;

	public void sendLicenceMsgToServer(String path, JSONObject msg, int nidm, ConnectTask.PostExecuteListener listener);

	public void sendLicenceMsg(String path, String licenceID, String scmd, int nidm, LicenceDetailsDialogVIP dialog);

	public void sendCartMsg(String path, String licenceID, String scmd, int nidm, CartDetailsDialogVIP dialog);

	public boolean isActiveNotPendingHaveLic(String status, String pending, boolean uuidhavelic);

	public void getInstallList();

	public void addLicenceListToGrid(JSONArray licences);

	public void updateLicence(JSONObject licence);

	public SharedPreferences.Editor getSharedPreferencesEditor(String name);

	public void dismissProgressDialog();
}
