/*
 * Downloads a list of APKs described by JSON objects into the app's files directory on a worker
 * thread, then hands each file to the system package installer. onPreExecute shows a progress
 * dialog that cannot be cancelled. doInBackground fills apkFile and the shared byte counters and
 * publishes a tick per chunk read. onProgressUpdate builds the dialog text from those counters
 * rather than from the published value. onPostExecute dismisses the dialog and launches one
 * install per file, and only if every entry downloaded without an exception.
 */
package com.norvivo.freshap.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.FreshApFileProvider;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkDownloadTask extends AsyncTask<JSONArray, Integer, Void> {
	/**
	 * One slot per JSON entry, filled in array order on the worker thread and read on the UI
	 * thread once the download finishes.
	 */
	private File[] apkFile;
	private Context context;
	private ProgressDialog progressBar;
	private boolean ok = false;
	/**
	 * Written by doInBackground and read by onProgressUpdate: totalSize grows by each file's
	 * content length as that file's response arrives, so the overall figure covers only files
	 * started so far.
	 */
	int totalSize = 0;
	int totalDownloaded = 0;
	int currentSize = 0;
	int currentDownloaded = 0;
	String currentPackage = "";
	String currentVersion = "";
	/**
	 * Only incremented and passed to publishProgress; onProgressUpdate ignores the value and reads
	 * the counters instead.
	 */
	int counter = 0;


	/**
	 * The context must be an Activity, because onPostExecute casts it to start the installer.
	 */
	public ApkDownloadTask(Context context){
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressBar = new ProgressDialog(context);
		// The dialog can't be dismissed by the user; it closes only in onPostExecute.
		progressBar.setCancelable(false);
		progressBar.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(JSONArray... aArray) {
		// Only the first array is used; each element needs string fields apkUrl, packageName and
		// version, and a missing one throws, which ends the whole download with ok still false.
		JSONArray array = aArray[0];

		try{
	        apkFile = new File[array.length()];
	        // Initial tick so the dialog shows its label before any bytes arrive.
	        publishProgress(counter++);
			for (int i = 0; i < array.length(); i++) {
				JSONObject app = (JSONObject)array.get(i);
				String downloadUrl = FreshApSettings.apkURL + app.getString("apkUrl");
				currentPackage = app.getString("packageName");
				currentVersion = app.getString("version");
				Log.e("ApkDownloadTask :: apkUrl: ", downloadUrl);
				// File.getName keeps the last path segment of the URL, e.g. ".../apps/foo.apk"
				// gives "foo.apk", so two entries ending in the same name write to the same file.
				String fileName = new File(downloadUrl).getName();

				F1URLConnection conn = new F1URLConnection(downloadUrl);
				HttpURLConnection urlConnection = conn.getConn();

				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.setConnectTimeout(10000);
		 		urlConnection.setReadTimeout(20000);
				urlConnection.connect();

				currentDownloaded = 0;
				currentSize = urlConnection.getContentLength();
				totalSize+= currentSize;

				Log.d("", "Response Code : " + urlConnection.getResponseCode());
				Log.d("","Response Message : " + urlConnection.getResponseMessage());

				String filesDir = context.getFilesDir().getAbsolutePath() + File.separatorChar;
				apkFile[i] = new File(filesDir + fileName);
				String apkPath = apkFile[i].getAbsolutePath();
				Log.e("download[ " + i + " ]", apkPath);

				try (FileOutputStream fos = new FileOutputStream(apkFile[i]); InputStream is = urlConnection.getInputStream()) {
					// 50 KiB buffer; the number of ticks depends on how many bytes each read
					// returns, not on a fixed step.
					byte[] buffer = new byte[50*1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						totalDownloaded+=len;
						currentDownloaded+=len;
						publishProgress(counter++);
					}
					fos.flush();
				} finally {
					urlConnection.disconnect();
				}
			}
			// Reached only after every entry has been written.
			ok = true;
		}catch (Exception e) {
			ACRAhandle.printStackTrace(e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... aProgress) {
		String text = SetupWizard.getContext().getString(R.string.lbl_fiskal_downloading);
		Double prProgress = 0.0;
		Double pbProgress = 0.0;
		// Guards against dividing by zero before the first response; with zero sizes the bar stays
		// at 0 and only the label is shown.
		if (currentSize != 0 && totalSize != 0){
			// Example: 25600 of 102400 bytes gives 25; intValue truncates the fraction.
			pbProgress = (double)currentDownloaded/currentSize*100;
			prProgress = (double)totalDownloaded/totalSize*100;
			text += "\n\n" + currentSize + " bytes " + pbProgress.intValue() + "% \n" + currentDownloaded + " bytes";
			text += "\n\n" + currentVersion  + ": " + currentPackage;
			// The overall line appears only once the running total differs from the current file's
			// size, which in practice means from the second file on.
			if (currentSize != totalSize) {
				text += "\n\n" + totalSize  + " bytes " + prProgress.intValue() + "% \n" + totalDownloaded + " bytes";
			}
		}
		// The bar tracks overall progress, not the current file.
		progressBar.setProgress(prProgress.intValue());
		progressBar.setMessage(text);
		super.onProgressUpdate(aProgress);
	}

	@Override
	protected void onPostExecute(Void aNothing) {
		progressBar.dismiss();
		if(!ok){
			Toast.makeText(context, context.getString(R.string.err_apk_download), Toast.LENGTH_SHORT).show();
			return;
		}
		if (apkFile == null){
			Toast.makeText(context, context.getString(R.string.err_no_apk), Toast.LENGTH_SHORT).show();
			return;
		}

		// All installers are launched back to back without waiting for one to finish.
		for (int i=0; i<apkFile.length; i++) {
			String logPath = apkFile[i].getAbsolutePath();
			Log.e("ApkDownloadTask.onPostExecute apkFile[" + i + "]", logPath);
			// From Android N on, passing a file URI to another app throws, so a content URI from
			// FreshApFileProvider is used instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FreshApFileProvider fileProvider = new FreshApFileProvider();
                fileProvider.startIntent((Activity)context, apkFile[i]);
			}
			else {
				apkFile[i].setReadable(true, false); // the installer reads the file from the app's files directory
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile[i]), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Log.e("ApkDownloadTask", "((Activity) context).startActivityForResult(intent);");
				((Activity) context).startActivityForResult(intent, 123);
			}
		}

		super.onPostExecute(aNothing);
	}
}
