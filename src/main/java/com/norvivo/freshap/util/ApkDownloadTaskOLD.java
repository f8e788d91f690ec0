/*
 * Downloads one or more APK files in the background behind a modal progress dialog, then opens the
 * system package installer for each. onPreExecute sets the application's download lock to the
 * start time, and onPostExecute clears it to 0 whatever the outcome. The progress and total fields
 * are shared between the download loop and the UI progress callback. A failure on any file
 * discards the whole batch.
 */
package com.norvivo.freshap.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.acra.ACRA;

/**
 * The Context passed in must be an Activity, since onPostExecute casts it to start the installer.
 */
public class ApkDownloadTaskOLD extends AsyncTask<String, Integer, Void> {
    /**
     * Holds one entry per URL, in URL order, and is set to null when any download fails.
     */
    private File[] apkFile;
    private Context context;
    private ProgressDialog progressBar;
    private int progress;
    private int total;

    public ApkDownloadTaskOLD(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        FreshApApplication.setDownloadLock(System.currentTimeMillis());
        progressBar = new ProgressDialog(context);
        // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
        progressBar.setCancelable(false);
        progressBar.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // params[0] is a semicolon-separated URL list. Each file is saved in the app's files
            // directory under the URL's last path segment, so two URLs with the same name
            // overwrite each other.
            String[] urls = params[0].split(";");
            apkFile = new File[urls.length];
            Log.e("ApkDownloadTask.doInBackground", params[0]);
            Log.e("ApkDownloadTask.urls.length: ", "" + urls.length);
            for (int i = 0; i < urls.length; i++) {
                Log.e("ApkDownloadTask.urls[ " + i + " ]: ", urls[i]);
                URL url = new URL(urls[i]);
                String fName = new File(urls[i]).getName();
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setDoInput(true);
                conn.setConnectTimeout(3000);
                // Connect timeout is 3 s; the read timeout of 1800000 ms is 30 minutes per
                // blocking read.
                conn.setReadTimeout(1800000);
                conn.connect();
                // total is -1 when the server sends no length, which makes the reported percentage
                // negative. progress restarts at 0 for each file, so the bar restarts too.
                total = conn.getContentLength();
                progress = 0;
                Log.d("", "FreshApDownloader - Total " + total);
                int responseCode = conn.getResponseCode();
                long start = System.currentTimeMillis();
                Log.d("", "Response Code : " + responseCode);
                Log.d("", "Response Message : " + conn.getResponseMessage());
                apkFile[i] = new File(context.getFilesDir().getAbsolutePath() + File.separatorChar + fName);
                try (FileOutputStream fos = new FileOutputStream(apkFile[i]); BufferedInputStream bin = new BufferedInputStream(conn.getInputStream())) {
                    byte[] buffer = new byte[50*1024];
                    Log.d(getClass().getName(), "read/write");
                    int len;
                    while ((len = bin.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        progress += len;
                        Log.d("", "FreshApDownloader - read " + progress + " (" + (System.currentTimeMillis()-start) + ")");
                        publishProgress(progress);
                    }
                    fos.flush();
                } finally {
                    conn.disconnect();
                }
            }
        }
        catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
            apkFile = null;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Reads the fields rather than values: 512000 of 1024000 bytes gives 50.0, shown as 50%.
        Double percent = (((double)progress / total) * 100);
        progressBar.setProgress(percent.intValue());
        progressBar.setMessage(percent.intValue()+"%");
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        progressBar.dismiss();
        // Null here means an exception was caught, even if earlier files had finished, so nothing
        // is installed.
        if(apkFile == null) {
            Toast.makeText(context, context.getString(R.string.err_no_apk), Toast.LENGTH_SHORT).show();
        } else {
            for(int i=0; i<apkFile.length; i++) {
                apkFile[i].setReadable(true, false); // the installer reads the file from the app's files directory
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile[i]), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity)context).startActivity(intent);
            }
            super.onPostExecute(result);
        }
        FreshApApplication.setDownloadLock(0L);
    }
}
