/*
 * Looks up the text entered in this field on a remote service and fills other form fields from the
 * reply. handleChange reads the inherited text field and runs the HTTP GET on an AsyncTask. It
 * passes the body to processResponse on the UI thread. processResponse copies each JSON value into
 * the EditText whose tag equals its key.
 */
package com.norvivo.freshap.fieldhandler;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvivo.freshap.F1URLConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.acra.ACRA;
import org.json.JSONObject;

public class DursRegistryHandler extends FieldHandler {

	@Override
	public void handleChange() {
		String oib = text.getText().toString();

		AsyncTask<String, Void, String> at = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread, so it is safe for processResponse to change
				// the EditText views here.
				processResponse(result);
			}

			@Override
			protected String doInBackground(String... params) {
				HttpURLConnection httpcon = null;
				BufferedReader br = null;
				try {
					httpcon = new F1URLConnection(
							"https://freshap.example/FreshApServerA1New/oibquery.php?oib="
									+ params[0]).getConn();

					httpcon.setDoOutput(true);
					httpcon.setRequestProperty("Accept", "application/json");
					httpcon.setRequestMethod("GET");

					httpcon.connect();

					br = new BufferedReader(
							new InputStreamReader(httpcon.getInputStream(),
									"UTF-8"));
					StringBuilder sb = new StringBuilder();

					String line = null;

					// readLine drops the line breaks, so a body that spans several lines reaches
					// processResponse joined into a single line.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

					String html = sb.toString();
					Log.d("", html);
					return html;
				} catch (Exception e) {
					ACRA.getErrorReporter().handleSilentException(e);
					e.printStackTrace();
				} finally {
					try {
						if (br != null)
							br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (httpcon != null)
						httpcon.disconnect();
				}
				// Any exception during the request is reported silently, and null is then handed
				// on to processResponse.
				return null;
			}
		};

		at.execute(oib);
	}

	private void processResponse(String response) {
		Log.d("", "response : " + response);
		try {
			// A null or malformed response throws here and ends in the catch below, so the form is
			// left unchanged.
			JSONObject resp = new JSONObject(response);
			// A reply that contains the key "noresult" means nothing is filled.
			if (!resp.has("noresult")) {

				// The loop visits only the direct LinearLayout children of form and their direct
				// EditText children with a non-null tag; views nested deeper are never reached.
				for (int i = 0; i < form.getChildCount(); i++) {
					View parentView = form.getChildAt(i);
					if (parentView instanceof LinearLayout) {
						for (int j = 0; j < ((LinearLayout) parentView)
								.getChildCount(); j++) {
							if (((LinearLayout) parentView).getChildAt(j) instanceof EditText
									&& ((EditText) ((LinearLayout) parentView)
											.getChildAt(j)).getTag() != null) {
								Iterator<String> keys = resp.keys();

								while (keys.hasNext()) {
									String key = keys.next();
									// The tag must be a String equal to the key. For example, the
									// reply {"oib":"1","city":"X"} sets the EditText tagged "city"
									// to "X", while a field tagged "oib" is never overwritten.
									if (!"oib".equals(key)
											&& key.equals(((EditText) ((LinearLayout) parentView)
													.getChildAt(j)).getTag())) {
										Log.d("", "set " + key);
										((EditText) ((LinearLayout) parentView)
												.getChildAt(j)).setText(resp
												.getString(key));
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
		}
	}

}
