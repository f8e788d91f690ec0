/*
 * Broadcast receiver that starts Fiskal1UpdaterService whenever it receives an intent whose action
 * contains the text "action". A static field holds the most recently constructed receiver, so
 * getInstance can hand out that same object for registration. A second path builds a JSON request
 * carrying a serial and posts it to a licence servlet through ConnectTask. When the servlet's
 * reply is anything other than "true" and SetupWizard is not already running, it opens
 * SetupWizard.
 */
package com.norvivo.freshap.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.SetupWizard;
import com.norvivo.freshap.util.ConnectTask;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Fiskal1BroadcastReceiver extends  BroadcastReceiver {
    /**
     * The constructor overwrites this on every construction, so it always refers to the latest
     * receiver created.
     */
    public static Fiskal1BroadcastReceiver instance = null;

    public  Fiskal1BroadcastReceiver () {
        Log.d(this.getClass().getName(), "Constructor Fiskal1BroadcastReceiver");
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(this.getClass().getName(), "onReceive" + intent.getAction());

        // This is a substring match, so any action containing "action" starts the service.
        // getAction() must not be null at this point.
        if (intent.getAction().contains("action")) {
            Intent startIntent = new Intent();
            startIntent.setPackage("com.norvivo.freshap");
            startIntent.setAction("com.norvivo.freshap.updater.Fiskal1UpdaterService");
            startIntent.setClass(context, Fiskal1UpdaterService.class);
            context.startService(startIntent);
        }

    }

    /**
     * A new receiver is built only while none exists. Its constructor stores itself in instance,
     * so later calls return that same object.
     */
    public static BroadcastReceiver getInstance() {
        return instance == null ? new Fiskal1BroadcastReceiver() : instance;
    }

    private void startActivity(Context c, Class<?> cls) {
        Intent i = new Intent(c, cls);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * The request body is {"checkUserRegistered": serial}. JSON and network errors are reported
     * through ACRAhandle and are not rethrown.
     */
    private void asyncCheckUserRegistered(String serial) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("checkUserRegistered",serial);
            sendToServerAndStartWizard(jsonObj.toString());
        } catch (JSONException e) {
            ACRAhandle.e(e);
        } catch (MalformedURLException e) {
            ACRAhandle.e(e);
        } catch (IOException e) {
            ACRAhandle.e(e);
        }
    }

    /**
     * The servlet's reply arrives in onPostExecute. Boolean.valueOf yields true only for "true" in
     * any letter case, so any other reply, including null, is treated as not registered.
     */
    private void sendToServerAndStartWizard(String doc) throws MalformedURLException, IOException {
        ConnectTask.PostExecuteListener pearu = new ConnectTask.PostExecuteListener() {
            @Override
            public void onPostExecute(String registered) {
                if (!Boolean.valueOf(registered)){
                    if(!SetupWizard.running){
                        Log.d(this.getClass().getName(), "start activity SetupWizard");
                        // The application context is not an activity, so the private startActivity
                        // adds FLAG_ACTIVITY_NEW_TASK to the intent.
                        startActivity(FreshApApplication.freshApContext, SetupWizard.class);
                    }

                }


            }

        };


        String[] param = new String[]{"https://server.example/FreshApServerME/LicenceCheckServlet", doc};
        new ConnectTask(pearu).execute(param);



    }
}
