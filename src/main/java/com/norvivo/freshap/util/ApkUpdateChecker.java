/*
 * Compares the apps the server lists for this device's UUID with the installed versions, and for
 * any newer ones either starts Fiskal1InstallService directly or opens the Fiskal1UpdateInfo
 * screen. checkAvailableApps fetches the list either through the async callback or on the caller's
 * thread, then passes it to processAvailableApps. getCurrentVersion returns -1 for packages that
 * aren't installed, so those count as needing an update.
 */
package com.norvivo.freshap.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.updater.Fiskal1InstallService;
import com.norvivo.freshap.updater.Fiskal1UpdateInfo;
import com.sydaria.freshap.jsonrpc.msg.ApplicationResponse;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ApkUpdateChecker {

	/**
	 * With isAsync false the request runs on the calling thread, so that call must not come from
	 * the main thread; forceUpgrade becomes installNow.
	 */
	public static synchronized void checkAvailableApps(final Context inContext, final boolean isAsync, final boolean forceUpgrade) {
		final String uuid = FreshApApplication.getUUID(inContext);
		if (isAsync) {
			FreshapServerRequestUtil.requestApplicationAsync(uuid, new FreshapServerRequestUtil.ApplicationReqeustCallback() {
				
				@Override
				public void onReceive(final ApplicationResponse inResponse) {
					// Runs on the AsyncTask worker thread, not the UI thread.
					processAvailableApps(inContext, inResponse, forceUpgrade);
				}
				
				@Override
				public void onFail(Exception inException) {
					// A failed request is only reported; no update starts.
					ACRAhandle.e(inException);
				}
			});
		} else {
			try {
				final ApplicationResponse response = FreshapServerRequestUtil.requestApplication(uuid);
				processAvailableApps(inContext, response, forceUpgrade);
			} catch (Exception e) {
				ACRAhandle.e(e);
			}
		}
		
	}
	
	private static int getCurrentVersion(Context inContext, String inPackageName) {
		try {
			Log.d(ApkUpdateChecker.class.getName(), "info: current package name: " + inContext.getPackageName());
			// Looks up inPackageName, while the log line above prints this app's own package.
			PackageInfo pInfo = inContext.getPackageManager().getPackageInfo(inPackageName, PackageManager.GET_META_DATA);
			Log.d(ApkUpdateChecker.class.getName(), "info: version for: " + inPackageName + ": " + pInfo.versionCode);
			return pInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException exception) {
			ACRAhandle.e(exception);
		}
		return -1;
	}

	
	private synchronized static void processAvailableApps(
			Context inContext, final ApplicationResponse inResponse, boolean installNow) {
		List<ApplicationApk> toUpdate = new ArrayList<ApplicationApk>();
		Enumeration<ApplicationApk> elements = inResponse.getApplications().elements();
		while (elements.hasMoreElements()) {
			final ApplicationApk applicationApk = elements.nextElement();
			int version = getCurrentVersion(inContext, applicationApk.getPackageName());
			// Example: installed 41 with server 42 is added, an absent package (-1) with server 1
			// is added, and equal versions are skipped.
			if (version < applicationApk.getVersion()) {
				toUpdate.add(applicationApk);	
			}
		}
		if (toUpdate.size() > 0) {
			if (installNow) {
				Intent installAppIntent = new Intent(inContext, Fiskal1InstallService.class);
				// ArrayList is Serializable, so the whole list travels as one extra; the
				// ApplicationApk elements must be serializable too.
				installAppIntent.putExtra("ApplicationApk", (Serializable) toUpdate);
				installAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				inContext.startService(installAppIntent);
			} else {
				Log.d("preventFreshApUpdate", "" + FreshApSettings.preventFreshApUpdate);
				// The preventFreshApUpdate setting only suppresses the info screen; a forced
				// install still goes ahead.
				if (FreshApSettings.preventFreshApUpdate) {
					return;
				}
				Intent installAppIntent = new Intent(inContext, Fiskal1UpdateInfo.class);
				installAppIntent.putExtra("ApplicationApk", (Serializable) toUpdate);
				installAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				inContext.startActivity(installAppIntent);	
			}
			
		}
		
	}
	
}
