/*
 * Fills a list of ImageViews with images named by each view's tag, using a file cache in the
 * public Pictures directory. For each view the background loop tries the cache first. On a miss it
 * downloads and decodes the URL and writes a PNG copy back. The bitmap reaches the UI thread
 * through BitmapRunnable, and a failure on one image is reported before the loop moves on.
 */
package com.norvivo.freshap.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;

public class LoadImagesTask extends AsyncTask<String, Void, Void> {
    private List<ImageView> listBmImage;
    private Activity activity;
    /**
     * Cache files sit flat in this folder, each named by the Uri-encoded URL, so slashes and
     * colons in the URL do not create subfolders.
     */
    private final String cache_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"+ "FreshAp_cache/";

    public LoadImagesTask(List<ImageView> bmImage, Activity activity) {
        this.listBmImage = bmImage;
        this.activity = activity;
    }

    /**
     * Carries one bitmap and its view to runOnUiThread, because views may only be changed on the
     * UI thread.
     */
    private class BitmapRunnable implements Runnable {
        private Bitmap bitmap;
        private ImageView iv;
        public BitmapRunnable(Bitmap bitmap, ImageView iv) {
            this.bitmap = bitmap;
            this.iv = iv;
        }
        @Override
        public void run() {
            iv.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            File folder = new File(cache_path);
            if(!folder.exists()) {
                // mkdir creates only the last folder; if the folder still does not exist, cache
                // writes fail and are reported inside saveToCache.
                folder.mkdir();
            }
            Iterator<ImageView> it = listBmImage.iterator();
            while(it.hasNext()) {
                ImageView iv = it.next();
                // Each tag must be a non-null String. A cast or null error here falls outside the
                // inner catch and ends the task.
                String url = ((String)iv.getTag());
                if(!url.equals("")) {
                    Bitmap bitmap = loadFromCache(url);
                    try {
                        if(bitmap == null) {
                            InputStream in = new URL(url).openStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                            // If decoding yields null, compress throws inside saveToCache and is
                            // reported there, and the view then receives a null bitmap.
                            saveToCache(bitmap, url);
                        }
                        activity.runOnUiThread(new BitmapRunnable(bitmap, iv));
                    } catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
						e.printStackTrace();
                    }
                }
            }
        } catch(ConcurrentModificationException e) {
			ACRA.getErrorReporter().handleSilentException(e);
        }
        return null;
    }

    private Bitmap loadFromCache(String url) {
        Bitmap bitmap = null;
        String imgName = Uri.encode(url);
        String path = cache_path + imgName;
        File imgFile = new File(path);
        if(imgFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for an unreadable file, which makes doInBackground download
            // the image again.
            bitmap = BitmapFactory.decodeFile(path, options);
            Log.d("Icon", "loaded from cache");
        }
        return bitmap;
    }

    private void saveToCache(Bitmap img, String url) {
		String imgName = Uri.encode(url);
        FileOutputStream outputStream = null;
        try {
            File file = new File(cache_path, imgName);
            outputStream = new FileOutputStream(file);
            img.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Log.d("Icon", "saved to cache");
        }
        catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
					ACRA.getErrorReporter().handleSilentException(e);
					e.printStackTrace();
                }
            }            
        }
    }

}
