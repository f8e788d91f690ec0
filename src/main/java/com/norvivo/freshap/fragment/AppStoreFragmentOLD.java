/*
 * Shows the store screen. It posts JSON messages to a servlet through ConnectTask, adding the
 * device ids and the installed version of a companion package to each one. The default reply
 * handler keeps the raw reply and parses its "products" and "services" arrays. The settings and
 * purchase requests pass their own handlers instead. The screen sets a download lock time when its
 * view is created and clears it on stop and on destroy.
 */
package com.norvivo.freshap.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.R;
import com.norvivo.freshap.util.ApkUpdateChecker;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.GridRefreshCallback;
import com.norvivo.freshap.util.LegacyUUIDFetcher;
import com.norvivo.freshap.util.LoadImagesTask;
import com.norvivo.freshap.util.PackageUtil;
import com.norvivo.freshap.widget.FlowLayout;
import com.norvivo.freshap.widget.InfoDialog;
import com.norvivo.freshap.widget.SettingsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreFragmentOLD extends BaseFragment implements View.OnClickListener, GridRefreshCallback {
	public static final String tag = "AppStoreFragment";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_PRICE = "price";
	public static final String TAG_CURRENCY = "currency";
	public static final String TAG_OWNED = "owned";
	public static final String TAG_ICON_URL = "icon";
	public static final String TAG_PACKAGE_NAME = "packageName";
	public static final String TAG_VERSION = "version";

	/**
	 * The raw body of the last reply received by the default handler.
	 */
	private String data;
	private JSONArray products;
	private JSONArray services;

	/**
	 * Icon views collected while items are added; each one carries its icon URL as its tag, ready
	 * for LoadImagesTask.
	 */
	private List<ImageView> ivIconsList = new ArrayList<ImageView>();
	/**
	 * Items that are not owned, keyed by their "id" value.
	 */
	private HashMap<String, JSONObject> currentItems = new HashMap<String, JSONObject>();

	/**
	 * Grid filters. When both are true, both lists are shown; when both are false, both are also
	 * shown.
	 */
	private boolean showApps = true;
	private boolean showServices = true;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stores the current time as the download lock; onStop and onDestroy set it back to 0.
		FreshApApplication.setDownloadLock(System.currentTimeMillis());

		// The view is inflated with no parent, so the root's layout params from XML are dropped;
		// the lint warning is suppressed for that reason.
		View v = inflater.inflate(R.layout.fragment_app_store, null);

		v.findViewById(R.id.btnSettings).setOnClickListener(this);
		v.findViewById(R.id.btnLicences).setOnClickListener(this);

		return v;

	}

	@Override
	public void onDestroy() {
		FreshApApplication.setDownloadLock(0L);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		FreshApApplication.setDownloadLock(0L);
		super.onStop();
	}

	@Override
	public void onResume() {
		// Each resume sends an empty message, which sendMsgToServer fills with the device fields,
		// so the default handler reloads the lists.
		refresh();
		super.onResume();
	}

	private void refresh() {
		sendMsgToServer(new JSONObject());

	}

	private void sendMsgToServer(JSONObject message) {
		sendMsgToServer(message, null);
	}

	private void sendMsgToServer(JSONObject message, ConnectTask.PostExecuteListener callback) {
		// The progress dialog opens before every request. The default handler dismisses it, so a
		// custom callback must dismiss it itself.
		showProgressDialog();
		ConnectTask connectTask = new ConnectTask(callback==null?new ConnectTask.PostExecuteListener() {

			@Override
			public void onPostExecute(String result) {
				dismissProgressDialog();
				data = result;
				proccesResult(result);
			}

		}:callback);
		try {
			// Every message carries the device ids and the installed version of com.norvivo.posmobile.
			// A failed put is only reported, and the request is still sent.
			message.put("uuid", getUUID());
		} catch (JSONException e) {
			// Only a failure to put the uuid is sent to ACRA; the other two failures are just
			// printed.
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}

		try {
			message.put("legacyuuid", LegacyUUIDFetcher.deviceID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			message.put("posver", getCurrentVersion(getActivity(), "com.norvivo.posmobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		connectTask.execute("https://freshap.example/FreshApServerA1New/AppStoreServlet", message.toString());
	}

	/**
	 * Returns -1 when the package is not installed. For example, with com.norvivo.posmobile absent
	 * the request carries "posver": -1.
	 */
	private static int getCurrentVersion(Context context, String packagename) {
		PackageInfo pInfo;
		int version = -1;
		try {
			Log.d(ApkUpdateChecker.class.getName(), "info: current package name: " + context.getPackageName());
			pInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
			Log.d(ApkUpdateChecker.class.getName(), "info: version for: " + packagename + ": " + pInfo.versionCode);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSettings:
			getSettings();
			break;
		case R.id.btnLicences:

			break;
		default:
			break;
		}

	}

	/**
	 * Picks the status label. An item with no package name, or one not installed, shows install if
	 * owned and purchase otherwise. An installed item shows installed when versionCompare returns
	 * 0 and update when it is negative; a positive result leaves the label as it is. A missing
	 * "owned" or "version" key throws to the caller.
	 */
	protected void setupStatus(TextView tvStatus, JSONObject data) throws JSONException {
		String packageName = null;
		if (data.has(TAG_PACKAGE_NAME)) {
			Log.d("AppStoreFragment", "Checking if installed " + data.getString(TAG_PACKAGE_NAME));
			packageName = data.getString(TAG_PACKAGE_NAME);
		}
		if (packageName == null || !PackageUtil.isInstalled(getActivity(), packageName)) {
			boolean isOwned = data.getBoolean(TAG_OWNED);
			tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.appstore_status_install));
			tvStatus.setText(getString(isOwned ? R.string.cmd_install : R.string.cmd_purchase).toUpperCase(Locale.getDefault()));
		} else {
			String version = data.getString(TAG_VERSION);
			int compare = PackageUtil.versionCompare(getActivity(), version, packageName);
			if (compare == 0) {
				tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.appstore_status_installed));
				tvStatus.setText(getString(R.string.msg_installed).toUpperCase(Locale.getDefault()));
			} else if (compare < 0) {
				tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.appstore_status_update));
				tvStatus.setText(getString(R.string.msg_has_updates).toUpperCase(Locale.getDefault()));
			}
		}
	}

	/**
	 * A null result is ignored. products is assigned before services, so if services fails to
	 * parse, products already holds the new list.
	 */
	private void proccesResult(String result) {
		if (result != null) {

			try {
				JSONObject data = new JSONObject(result);
				// Android's getString turns a nested array into its JSON text, so a value that is
				// a real array or a string of array text both parse here.
				products = new JSONArray(data.getString("products"));
				services = new JSONArray(data.getString("services"));
				addItemsToGrid();
			} catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
				e.printStackTrace();
			}
		}
	}

	private void addItemsToGrid() {

	}

	private void addItemsToGrid_() {
		try {
			View view = getView();
			if (view != null) {

				FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
				container.removeAllViews();

				if (container != null) {
					// with no filter selected, show everything
					if (!showApps && !showServices) {
						addToGrid(products, container);
						addToGrid(services, container);
					} else {
						if (showApps) {
							addToGrid(products, container);
						}
						if (showServices) {
							addToGrid(services, container);
						}
					}

					// Icons load only after every item has been added, using the views collected
					// in ivIconsList.
					new LoadImagesTask(ivIconsList, getActivity()).execute("");
				}
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	private void addToGrid(JSONArray array, ViewGroup container) throws JSONException {
		View gridItem;
		JSONObject item;
		boolean isOwned;
		// One LayoutParams instance is shared by every item in the loop.
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(10, 10);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (int i = 0; i < array.length(); i++) {
			item = array.getJSONObject(i);
			gridItem = inflater.inflate(R.layout.item_grid_product, null);
			// The item's JSON is kept on its view as the tag.
			gridItem.setTag(item);
			gridItem.setLayoutParams(lp);
			((TextView) gridItem.findViewById(R.id.tvTitle)).setText(item.getString(TAG_NAME));
			if (item.has(TAG_DESCRIPTION)) {
				((TextView) gridItem.findViewById(R.id.tvDescription)).setText(item.getString(TAG_DESCRIPTION));
			}
			TextView tvStatus = (TextView) gridItem.findViewById(R.id.tvStatus);
			TextView tvPrice = (TextView) gridItem.findViewById(R.id.tvPrice);
			ImageView imOwned = (ImageView) gridItem.findViewById(R.id.imOwned);

			if (item.has(TAG_ICON_URL)) {
				ImageView ivIcon = (ImageView) gridItem.findViewById(R.id.ivIcon);
				ivIcon.setTag(item.getString(TAG_ICON_URL));
				ivIconsList.add(ivIcon);
			}

			// The "owned" key is required; if it or an "id" key is missing, a JSONException stops
			// the loop and skips the rest of the array.
			isOwned = item.getBoolean(TAG_OWNED);
			if (isOwned) {
				tvPrice.setVisibility(View.GONE);
			} else {
				if (item.has(TAG_CURRENCY) && item.has(TAG_PRICE)) {
					// Price and currency are joined with no space, so "9.99" and "EUR" show as
					// "9.99EUR".
					tvPrice.setText(item.getString(TAG_PRICE) + item.getString(TAG_CURRENCY));
				} else {
					tvPrice.setVisibility(View.GONE);
				}
				imOwned.setVisibility(View.INVISIBLE);

				currentItems.put(item.getString("id"), item);
			}
			setupStatus(tvStatus, item);
			gridItem.setOnClickListener(this);
			container.addView(gridItem);
		}
	}

	@Override
	public void handleLogout() {

	}

	/**
	 * The last error text, kept until a reply reports "ok".
	 */
	private String errorMsg = null;

	/**
	 * ConnectTask reports "ok" after every good reply, which clears the error.
	 */
	@Override
	public void showError(String errorText) {
		errorMsg = "ok".equals(errorText) ? null : errorText;
		showError();
	}

	/**
	 * Shows the error in a warning dialog, as buy does.
	 */
	@Override
	public void showError() {
		final String error = errorMsg;
		// Does nothing when there is no error or the fragment is detached from its activity.
		if (error == null || getActivity() == null) return;
		// The dialog is built on the UI thread whatever thread calls this method.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				new InfoDialog(getActivity(), getString(R.string.lbl_warning), error).show();
			}
		});
	}

	/**
	 * The item statuses are resource texts, so the grid is built again.
	 */
	@Override
	public void languageChange(String code) {
		addItemsToGrid();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * With null changes, an empty message is still sent, so the reply just reloads the lists
	 * through the default handler.
	 */
	public void changeSettings(JSONObject changes) {
		JSONObject message = new JSONObject();
		if (changes != null) {
			try {
				message.put("changeSettings", changes);
			} catch (JSONException e) {
				ACRA.getErrorReporter().handleSilentException(e);
				e.printStackTrace();
			}
		}
		sendMsgToServer(message);
	}

	/**
	 * Sends {"changeSettings":{"getScreen":true}} plus the device fields. The raw reply builds a
	 * SettingsDialog, and saving it sends the result through changeSettings.
	 */
	public void getSettings() {
		JSONObject message = new JSONObject();
		JSONObject changeSettings = new JSONObject();
		try {
			changeSettings.put("getScreen", true);
			message.put("changeSettings", changeSettings);
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
		sendMsgToServer(message, new ConnectTask.PostExecuteListener() {

			@Override
			public void onPostExecute(String result) {
				dismissProgressDialog();
				final SettingsDialog settingsDialog = new SettingsDialog(getActivity(), "Postavke", result);
				settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (settingsDialog.getResult() == SettingsDialog.RESULT_SAVE) {
							changeSettings(settingsDialog.getSettingsResult());
						}
					}
				});
				settingsDialog.show();
			}
		});
	}

	/**
	 * Sends the purchase details under "purchase". Only the empty-reply branch dismisses the
	 * progress dialog.
	 */
	public void buy(String id, String paymentMethod, String paymentData) {
		JSONObject message = new JSONObject();
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("id", id);
			purchase.put("paymentMethod", paymentMethod);
			purchase.put("paymentData", paymentData);
			message.put("purchase", purchase);
		} catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
		sendMsgToServer(message, new ConnectTask.PostExecuteListener() {

			@Override
			public void onPostExecute(String result) {
				// An empty reply counts as a rejected purchase and shows the invalid activation
				// code warning; any other reply triggers a check for available apps.
				if (!result.equals("")) {
					ApkUpdateChecker.checkAvailableApps(getActivity(), true, true);
				} else {
					InfoDialog dialog = new InfoDialog(getActivity(), getString(R.string.lbl_warning), getString(R.string.err_invalid_activation_code));
					dialog.show();
					dismissProgressDialog();
				}
			}
		});
	}
}
