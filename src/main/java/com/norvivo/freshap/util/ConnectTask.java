/*
 * POSTs an optional body to a URL on a worker thread and gives the response text to a
 * PostExecuteListener on the UI thread. param[0] is the URL and param[1], if present, is the JSON
 * body. The result is null for any status other than 200 and for network errors. Every outcome
 * except a non-200 status is also reported through SetupWizard.showError, including "ok" on
 * success.
 */
package com.norvivo.freshap.util;

import android.os.AsyncTask;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.SetupWizard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class ConnectTask extends AsyncTask<String, String, String> {

    /**
     * Called exactly once, from onPostExecute, so it must not be null.
     */
    private PostExecuteListener listener;

    public interface PostExecuteListener {
        public void onPostExecute(String result);
    }

    public ConnectTask(PostExecuteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... param) {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection urlConnection = null;
        try {
            F1URLConnection url;
            url = new F1URLConnection(param[0]);
            urlConnection = url.getConn();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Without a second parameter no body is written, but the request is still a POST.
            if (param.length > 1) {
                Log.d("URL", param[0]);
                Log.d("REQUEST", param[1]);

                try (OutputStream os = urlConnection.getOutputStream()) {
                    os.write(param[1].getBytes());
                    os.flush();
                }
            }

            Log.d("RESPONSE CODE", "" + urlConnection.getResponseCode());
            // Any other status, e.g. 201 or 204, yields null, the same as a failure.
            if (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode()) {
                return null;
            }
            else {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream(), "UTF-8"))) {
                    String line;

                    while ((line = in.readLine()) != null) {
                        // Each line gets a newline appended, so the text keeps its line breaks
                        // plus one trailing newline.
                        sb.append(line + "\n");
                    }
                }

                Log.d("RESPONSE", sb.toString());
            }
        } catch (SocketTimeoutException e) {
            showError("Network error: SocketTimeoutException");
            ACRAhandle.printStackTrace(e);
            return null;
        } catch (MalformedURLException e) {
            showError("Network error: MalformedURLException");
            ACRAhandle.e(e);
            return null;
        } catch (IOException e) {
            showError("Network error: IOException");
            ACRAhandle.printStackTrace(e);
            return null;
        } finally {
            // Also runs on the early null return for a non-200 status.
            if (urlConnection != null) urlConnection.disconnect();
        }
        showError("ok");
        return sb.toString();
    }
    
    void showError(String msg) {
    	SetupWizard.showError(msg);
    }

    @Override
    protected void onPostExecute(String aData) {
        // A null result tells the listener the request failed.
        listener.onPostExecute(aData);
    }

}
