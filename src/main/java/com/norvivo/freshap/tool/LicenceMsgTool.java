/*
 * Loads the licence messages, groups them by licence code and stores each group as a JSON array
 * string in shared preferences. It then always chains to LicenceTool.requestList, so the licence
 * grid is rebuilt afterwards. Whichever setter ran last decides the fragment that the one-argument
 * requestList uses.
 */
package com.norvivo.freshap.tool;

import android.content.SharedPreferences;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.fragment.AppStoreFragmentVIP;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.StoreCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the messages of this device's licences and keeps them per licence code in the
 * "LicenceMsgsByLicMsgs" preferences, where the card's messages button reads them, then reloads
 * the licence list.
 */
public class LicenceMsgTool {
    /**
     * Shared by both setters and by LicenceTool.responseUpdate's reload path. A setter must run
     * before requestList(Object), which calls through this field.
     */
    static StoreCallback appStoreFragment = null;

    public static void setAppStoreFragment(AppStoreFragment fragment) {
        appStoreFragment = fragment;
    }

    public static void setAppStoreFragmentVIP(AppStoreFragmentVIP fragment) {
        appStoreFragment = fragment;
    }

    /**
     * For the fragment that registered last.
     */
    public static void requestList(Object unused) {
        requestList(appStoreFragment, unused);
    }

    /**
     * Messages arrive as {"details":[{"msgid","licenceCode","title","msg","buttontext","tscreated",
     * "tsreaded"}…]}. The stored set is replaced as a whole, so codes without messages read "[]".
     * A failed request keeps the stored messages. The second argument is null at every call.
     */
    public static void requestList(final StoreCallback fragment, Object unused) {
        fragment.sendLicenceMsgToServer(FreshApSettings.CMD_MESSAGE_LIST, new JSONObject(), fragment.PROGRESS_DIALOG_HIDDEN, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                if (result != null) {
                    try {
                        // A reply without a details array throws JSONException. That skips the
                        // store step but still reaches the list reload below.
                        JSONArray msgs = new JSONObject(result).getJSONArray(AppStoreFragment.JSON_DETAILS);
                        Map<String, JSONArray> byCode = new HashMap<>();
                        for (int i = 0; i < msgs.length(); i++) {
                            JSONObject m = msgs.getJSONObject(i);
                            String code = m.optString("licenceCode", "");
                            // Messages without licenceCode collect under the empty-string key. For
                            // example, messages m1, m2, m3 with codes A, B, A give A → [m1, m3]
                            // and B → [m2], in arrival order.
                            if (byCode.get(code) == null) {
                                byCode.put(code, new JSONArray());
                            }
                            byCode.get(code).put(m);
                        }
                        // clear() drops codes that no longer have messages before the new groups
                        // are written.
                        SharedPreferences.Editor editor = fragment.getSharedPreferencesEditor("LicenceMsgsByLicMsgs").clear();
                        for (Map.Entry<String, JSONArray> e : byCode.entrySet()) {
                            editor.putString(e.getKey(), e.getValue().toString());
                        }
                        editor.commit();
                    } catch (JSONException x) {
                        ACRAhandle.printStackTrace(x);
                    }
                }
                // Runs for null, unparsable and good replies alike.
                LicenceTool.requestList(fragment);
            }
        });
    }
}
