/*
 * Holds one action's request time and server message as read from JSON.
 */
package com.norvivo.freshap.model;

import org.json.JSONObject;

/**
 * Outcome of the last request of one licence action (activate, takeover, renew, sleep): when it
 * was asked for and the server's message. Read from {"tsWhen":…, "msg":…}; a missing object gives
 * nulls.
 */
public class LicenceStatus {
    private String tsWhen;
    private String msg;

    public LicenceStatus(JSONObject json) {
        // Both fields stay null when the object is missing. optString with a null fallback also
        // leaves a missing key null rather than empty.
        if (json == null) return;
        tsWhen = json.optString("tsWhen", null);
        msg = json.optString("msg", null);
    }

    public String getTsWhen() {
        return tsWhen;
    }

    public String getMsg() {
        return msg;
    }
}
