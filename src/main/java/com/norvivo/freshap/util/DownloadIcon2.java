/*
 * Shows an icon in an ImageView, downloading it from FreshApSettings.iconURL into the app's cache
 * directory only when it is not already cached. The constructor sets the bitmap at once on a cache
 * hit, or else starts the task itself. doInBackground writes the file, and onPostExecute decodes
 * it from disk and sizes the view.
 */
package com.norvivo.freshap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadIcon2 extends AsyncTask<Object, Void, String> {
	private Exception exception;
	String fileName = "";
	ImageView imageView = null;
	/**
	 * Never changed here, so the view is always set to 99 by 72 pixels.
	 */
	float density = 1;

	/**
	 * Must run on the UI thread, since it touches the view and calls execute; imageView is set
	 * first because getIconFolder takes its context from it.
	 */
	public DownloadIcon2(String aFileName, ImageView aImageView) {
		imageView = aImageView;

		File file = new File(getIconFullFilename(aFileName));
		if (file.exists()) {
			setIconFromFile(aFileName, aImageView);
			return;
		}

		execute(aFileName, aImageView);
	}

	protected String doInBackground(Object... params) {
		fileName = (String) params[0];
		imageView = (ImageView) params[1];
		String fileUrl = FreshApSettings.iconURL + fileName;
		String iconFolder = getIconFolder();

		try {
			URL imageUrl = new URL(fileUrl);
			Log.d("DownloadIcon", "url: " + fileUrl);
			File f = new File(iconFolder);
			if (!f.exists()) {
				f.mkdirs();
			}
			File file = new File(f, fileName);
			long startTime = System.currentTimeMillis();

			Log.d("DownloadIcon", "      download url: " + imageUrl);
			Log.d("DownloadIcon", "download file name: " + fileName);
			Log.d("DownloadIcon", "        iconFolder: " + iconFolder);
			URLConnection ucon = imageUrl.openConnection();
			// The whole body is buffered before the file is opened, so a failed read leaves no
			// file and the next request downloads again.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			try (InputStream is = ucon.getInputStream()) {
				BufferedInputStream bis = new BufferedInputStream(is);
				for (int current = 0; (current = bis.read()) != -1;) {
					baf.append((byte) current);
				}
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(baf.toByteArray());
				fos.flush();
			}

			return "ok";

		} catch (Exception e) {
			ACRAhandle.printStackTrace(e);
			this.exception = e;
			return "error";
		}
	}

	/**
	 * Runs after "error" too; decodeFile then returns null and the view's image is cleared.
	 */
	protected void onPostExecute(String readIn) {
		setIconFromFile(fileName, imageView);
	}

	String getIconFolder() {
		return imageView.getContext().getCacheDir() + "/";
	}

	String getIconFullFilename(String aFileName) {
		return getIconFolder() + aFileName;
	}

	void setIconFromFile(String aFileName, ImageView aImageView) {
		Bitmap bmp;
		String fullFileName = getIconFullFilename(aFileName);
		System.out.println("fullFileName: " + fullFileName);
		bmp = BitmapFactory.decodeFile(fullFileName);
		aImageView.setImageBitmap(bmp);
		aImageView.getLayoutParams().width = (int) (99 * density);
		aImageView.getLayoutParams().height = (int) (72 * density);
		aImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		aImageView.requestLayout();
	}
}
