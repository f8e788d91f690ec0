/*
 * Parses one licence card's JSON once, in the constructor, into immutable fields that the grid and
 * dialogs read as plain values. Top-level keys give code, status, pending, image and the sleep
 * flags; the nested "display" object gives type, title and uuid. Strings default to empty and
 * booleans to false. Each of the four action outcomes is always a LicenceStatus object, even when
 * its JSON is missing.
 */
package com.norvivo.freshap.model;

import org.json.JSONObject;

/**
 * One licence as the store sends it (the card JSON): code, status and pending action at the top,
 * type, title and bound uuid in "display", and the outcome of each licence action. Status and
 * pending are never null, because the details dialog switches on them.
 */
public class Licence {
    private final String code;
    private final String status;
    private final String pending;
    private final boolean uuidHaveLic;
    private final String type;
    private final String title;
    private final String uuid;
    private final String image;
    private final boolean canSleep;
    private final String lastSleepDate;
    private final LicenceStatus statusActivate;
    private final LicenceStatus statusTakeover;
    private final LicenceStatus statusRenew;
    private final LicenceStatus statusSleep;

    public Licence(JSONObject json) {
        JSONObject display = json.optJSONObject("display");
        // A missing "display" becomes an empty object, so type, title and uuid fall back to ""
        // instead of throwing.
        if (display == null) display = new JSONObject();
        // The code comes from the "licenceID" key.
        code = json.optString("licenceID", "");
        status = json.optString("status", "");
        pending = json.optString("pending", "");
        uuidHaveLic = json.optBoolean("uuidhavelic", false);
        type = display.optString("type", "");
        title = display.optString("title", "");
        uuid = display.optString("uuid", "");
        image = json.optString("image", "");
        canSleep = json.optBoolean("canSleep", false);
        lastSleepDate = json.optString("lastSleepDate", "");
        // optJSONObject gives null for a missing or non-object key, and LicenceStatus then leaves
        // its fields null. Callers must null-check getMsg() and getTsWhen(), not the status object
        // itself.
        statusActivate = new LicenceStatus(json.optJSONObject("statusActivate"));
        statusTakeover = new LicenceStatus(json.optJSONObject("statusTakeover"));
        statusRenew = new LicenceStatus(json.optJSONObject("statusRenew"));
        statusSleep = new LicenceStatus(json.optJSONObject("statusSleep"));
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getPending() {
        return pending;
    }

    public boolean isUuidHaveLic() {
        return uuidHaveLic;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public String getImage() {
        return image;
    }

    public boolean canSleep() {
        return canSleep;
    }

    public String getLastSleepDate() {
        return lastSleepDate;
    }

    public LicenceStatus getStatusActivate() {
        return statusActivate;
    }

    public LicenceStatus getStatusTakeover() {
        return statusTakeover;
    }

    public LicenceStatus getStatusRenew() {
        return statusRenew;
    }

    public LicenceStatus getStatusSleep() {
        return statusSleep;
    }
}
