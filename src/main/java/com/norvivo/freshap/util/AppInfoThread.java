/*
 * Runs one application request on its own thread and turns the reply into a JSON array of package
 * names and version codes. The caller starts the thread and must join() before reading
 * getResponse(). run() fills the array, and nothing else synchronizes access to it.
 */
package com.norvivo.freshap.util;

import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApApplication;
import com.sydaria.freshap.jsonrpc.msg.ApplicationResponse;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;

import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the newest version of every app the server offers this device (RPC APK). After join(),
 * getResponse() holds one {name, version} object per app: name is the package name. On failure it
 * is empty.
 */
public class AppInfoThread extends Thread {

    /**
     * Starts empty. An exception partway through the loop keeps the entries added before it.
     */
    private JSONArray response = new JSONArray();

    public AppInfoThread() {
        super("AppInfoThread");
    }

    @Override
    public void run() {
        try {
            String uuid = FreshApApplication.getUUID(FreshApApplication.freshApContext);
            ApplicationResponse applications = FreshapServerRequestUtil.requestApplication(uuid);
            Enumeration<ApplicationApk> elements = applications.getApplications().elements();
            while (elements.hasMoreElements()) {
                ApplicationApk apk = elements.nextElement();
                JSONObject appinfo = new JSONObject();
                appinfo.put("name", apk.getPackageName());
                appinfo.put("version", apk.getVersion());
                response.put(appinfo);
            }
        } catch (Exception e) {
            // Any exception, including one from a null reply, ends the work here; run() never
            // rethrows.
            ACRAhandle.e(e);
            Log.d("AppInfoThread", "" + e.getMessage());
        }
    }

    public JSONArray getResponse() {
        return response;
    }
}
