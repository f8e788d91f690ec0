/*
 * Sends JSON-RPC requests for a license, the application list or init data for a device UUID to
 * one fixed server endpoint, and returns the parsed responses. Each synchronous method builds its
 * request object, wraps it in the matching rpc call, posts it through getServerRpcResponse, parses
 * the reply and casts the response. The async variants run the synchronous method on
 * AsyncTask.THREAD_POOL_EXECUTOR. They call the callback from that worker thread, and onFail gets
 * any exception, including parse errors.
 */
package com.norvivo.freshap.util;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.F1URLConnection;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonRpcCall;
import com.sydaria.freshap.jsonrpc.msg.ApplicationRequest;
import com.sydaria.freshap.jsonrpc.msg.ApplicationResponse;
import com.sydaria.freshap.jsonrpc.msg.InitDataRequest;
import com.sydaria.freshap.jsonrpc.msg.InitDataResponse;
import com.sydaria.freshap.jsonrpc.msg.LicenseRequest;
import com.sydaria.freshap.jsonrpc.msg.LicenseResponse;
import com.sydaria.freshap.jsonrpc.rpccalls.JSonApplicationRpc;
import com.sydaria.freshap.jsonrpc.rpccalls.JSonLicenseRpc;
import com.sydaria.freshap.jsonrpc.rpccalls.JsonInitDataRpc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshapServerRequestUtil {
	
	/**
	 * Both methods are called on the worker thread, so UI work in them must be posted to the main
	 * thread.
	 */
	public static interface InitDataRequestCallback {
		public void onReceive(final InitDataResponse inInitDataResponse);
		public void onFail(final Exception inException);
	}
	
	public static interface ApplicationReqeustCallback {
		public void onReceive(final ApplicationResponse inApplicationResponse);
		public void onFail(final Exception inException);
	}
	
	public static interface LicenseReqeustCallback {
		public void onReceive(final LicenseResponse inLicenseResponse);
		public void onFail(final Exception inException);
	}
	
	public static void requestLicenseAsync(final String uuid, final LicenseReqeustCallback callback) {
		// THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		new AsyncTask<Void, Void, Void>() {			
			@Override
			protected Void doInBackground(Void... params) {				
				try {
					final LicenseResponse response = requestLicense(uuid);
					// An exception thrown by onReceive itself is also caught and passed to onFail.
					callback.onReceive(response);
				} catch (Exception exception) {
						callback.onFail(exception);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});		
	}
	
	public static LicenseResponse requestLicense(final String uuid) throws JSonException, NoSuchMethodException, IOException {
		LicenseRequest licenseRequest = new LicenseRequest();
		licenseRequest.setUuid(uuid);
		
		JSonLicenseRpc rpc = new JSonLicenseRpc(licenseRequest);
		final String rpcResponse = getServerRpcResponse(rpc);
		
		rpc.parseResponse(rpcResponse);
		
		return (LicenseResponse) rpc.getResponse();
	}
	
	public static void requestApplicationAsync(final String uuid, final ApplicationReqeustCallback callback) {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					final ApplicationResponse response = requestApplication(uuid);
					callback.onReceive(response);
				} catch (Exception exception) {
					callback.onFail(exception);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}
	
	public static InitDataResponse requestInitData(final String uuid) throws JSonException, NoSuchMethodException, IOException {
		InitDataRequest initDataRequest = new InitDataRequest();
		initDataRequest.setUuid(uuid);
		JsonInitDataRpc rpc = new JsonInitDataRpc(initDataRequest);
		final String rpcResponse = getServerRpcResponse(rpc);
		rpc.parseResponse(rpcResponse);
		return (InitDataResponse) rpc.getResponse();
	}
	
	public static void requestInitDataAsync(
			final String uuid, final InitDataRequestCallback callback) {				
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					final InitDataResponse response = requestInitData(uuid);
					callback.onReceive(response);
				} catch (Exception exception) {
					callback.onFail(exception);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});		
	}
	
	public static ApplicationResponse requestApplication(final String uuid)  throws JSonException, NoSuchMethodException, IOException {
		ApplicationRequest applicationRequest = new ApplicationRequest();
		applicationRequest.setUuid(uuid);
		
		JSonApplicationRpc rpc = new JSonApplicationRpc(applicationRequest);
		final String rpcResponse = getServerRpcResponse(rpc);
		
		rpc.parseResponse(rpcResponse);
		
		return (ApplicationResponse) rpc.getResponse();
	}	
	
	/**
	 * Posts one request with 10-second connect and read timeouts and returns the raw body; the
	 * caller parses it.
	 */
	private static String getServerRpcResponse(JsonRpcCall rpcCall) throws IOException {
		final F1URLConnection url = new F1URLConnection("https://rpc.example/FreshApServerME/JsonRpcServlet");
		final HttpURLConnection urlConnection = url.getConn();
		urlConnection.setRequestMethod("POST");
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);		
		// If getRequestJson throws, "{}" is sent; if only the re-parse fails, the request goes out
		// without the model field; both errors are only logged.
		String requestString = "{}";
		try {
			requestString = rpcCall.getRequestJson();
			JSONObject inJSONObject = new JSONObject(requestString);
			inJSONObject.put("model", Build.MODEL);
			requestString = inJSONObject.toString();
		} catch (JSONException e) {
			ACRAhandle.printStackTrace(e);
		} catch (JSonException e) {
			ACRAhandle.printStackTrace(e);
		}

		Log.d("RPC REQUEST", rpcCall.toString());
		try {
			try (OutputStream os = urlConnection.getOutputStream()) {
				Log.d("RPC REQUEST", requestString);
				os.write(requestString.getBytes());
				os.flush();
			}
			// The status is logged but not checked; for error statuses getInputStream throws an
			// IOException, which reaches the caller.
			Log.d("RPC RESPONSE CODE", ""+urlConnection.getResponseCode());

			StringBuffer sb = new StringBuffer();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					// Lines are joined without separators, which keeps JSON intact.
					sb.append(line);
				}
			}

			Log.d("RPC RESPONSE", "" + sb.toString());

			return sb.toString();
		} finally {
			urlConnection.disconnect();
		}
	}
}
