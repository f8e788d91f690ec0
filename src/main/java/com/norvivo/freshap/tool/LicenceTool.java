/*
 * Keeps the last licence dictionary in a static field and drives the store grid. requestList
 * fetches list and dictionary in one request. responseUpdate sends a command's reply either to a
 * single card update or, through LicenceMsgTool, to a full reload of messages and list.
 * responseUpdate uses the fragment registered by a setter, so one must be set first.
 */
package com.norvivo.freshap.tool;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.fragment.AppStoreFragmentVIP;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.StoreCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the licence list with its dictionary into the store's grid, and applies the server's reply
 * to a licence command to the card it names. The dictionary is nested by key and language, e.g.
 * {"LIC2":{"MESSAGE":{"en":"Messages",…}}}, and read by AppStoreFragment.getDict.
 */
public class LicenceTool {
    static StoreCallback appStoreFragment = null;

    /**
     * Null until the first successful list reply; each later one replaces it whole.
     */
    public static JSONObject dictionary = null;

    public static void setAppStoreFragment(AppStoreFragment fragment) {
        appStoreFragment = fragment;
    }

    public static void setAppStoreFragmentVIP(AppStoreFragmentVIP fragment) {
        appStoreFragment = fragment;
    }

    /**
     * The dictionary is set before the grid is built, because addLicenceListToGrid reads it. A failed
     * request leaves the grid as it was.
     */
    public static void requestList(final StoreCallback fragment) {
        fragment.sendLicenceMsgToServer(FreshApSettings.CMD_LICENCE_LIST, new JSONObject(), fragment.PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                // Dismissed first, so the dialog opened by PROGRESS_DIALOG_SHOW closes on every
                // outcome, including null and unparsable replies.
                fragment.dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject body = new JSONObject(result);
                    // A reply without "dictionary" throws here, before assignment, so the old
                    // dictionary and grid stay. A reply with a dictionary but no details array
                    // updates the dictionary only.
                    dictionary = body.getJSONObject("dictionary");
                    fragment.addLicenceListToGrid(body.getJSONArray(AppStoreFragment.JSON_DETAILS));
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    /**
     * An "ok" reply that carries the licence in "details" redraws that card. An "ok" reply without a
     * licence (a deleted one) reloads the whole list. Null, other statuses and unparsable replies
     * change nothing.
     */
    public static void responseUpdate(String result) {
        if (result == null) return;
        try {
            JSONObject body = new JSONObject(result);
            if (!"ok".equals(body.optString(AppStoreFragment.JSON_STATUS))) return;
            JSONObject licence = body.optJSONObject(AppStoreFragment.JSON_DETAILS);
            if (licence != null) {
                appStoreFragment.updateLicence(licence);
            } else {
                // LicenceMsgTool chains to requestList, so this reloads both messages and list.
                LicenceMsgTool.requestList(appStoreFragment, null);
            }
        } catch (JSONException x) {
            ACRAhandle.printStackTrace(x);
        }
    }
}
