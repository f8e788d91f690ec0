/*
 * Store part of the FreshAp server stand-in (see FreshApServerStub): rest/v1/user/<command> for
 * licences, messages, install lists and the cart, and AppStoreServlet for the settings form. As a
 * licence server it refuses every activation and takeover: status, pending and device stay as they
 * were, only the refusal is noted for the card. As billing it records renewals and cart purchases
 * as unpaid orders.
 */
package com.norvivo.freshap.stubs;

import com.norvivo.freshap.stubs.FreshApServerStub.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.norvivo.freshap.stubs.FreshApServerStub.list;
import static com.norvivo.freshap.stubs.FreshApServerStub.now;

class StoreRoutes {

    private final FreshApServerStub stub;
    private int serial = 100;

    StoreRoutes(FreshApServerStub stub) {
        this.stub = stub;
    }

    Reply command(String cmd, JSONObject req) throws JSONException {
        String uuid = req.optString("uuid");
        String lang = FreshApServerStub.lang(req);
        String scmd = req.optString("scmd");
        JSONObject t = stub.tenantByUuid(uuid);
        // A device bound to no tenant sees an empty tenant.
        JSONArray licences = t == null ? new JSONArray() : t.getJSONArray("licences");
        JSONObject lic = null;
        for (JSONObject l : list(licences)) if (l.getString("code").equals(req.optString("licenceID"))) lic = l;
        switch (cmd) {
            case "licence/list": {
                JSONArray out = new JSONArray();
                for (JSONObject l : list(licences)) out.put(card(l, uuid));
                return Reply.json(ok(out).put("dictionary", dictionary()));
            }
            case "message/list": {
                JSONArray out = new JSONArray();
                for (JSONObject l : list(licences)) {
                    for (JSONObject m : list(l.optJSONArray("messages"))) out.put(new JSONObject(m.toString()).put("licenceCode", l.getString("code")));
                }
                return Reply.json(ok(out));
            }
            case "licence/installList":
                return Reply.json(ok(new JSONObject().put("list", apks(licences, uuid, null))));
            case "licence/installListByCode":
                return Reply.json(ok(apks(licences, uuid, req.optString("licenceID"))));
            case "cartList":
                return Reply.json(ok(new JSONArray(stub.data.getJSONArray("cart").toString())));
            case "cartBuy":
                for (JSONObject c : list(stub.data.getJSONArray("cart")))
                    if (t != null && c.getString("id").equals(req.optString("licenceID"))) {
                        JSONObject o = stub.order("cart", c.getString("id"), t, uuid);
                        return Reply.json(ok(new JSONObject().put("orderID", o.getInt("id")).put("paid", false)));
                    }
                return error("unknown product");
            case "licenceClearAllAdd":
                if (t == null) return Reply.json(ok(new JSONArray()).put("dictionary", dictionary()));
                t.put("licences", new JSONArray());
                String[][] add = scmd.equals("new") ? new String[][]{{"POS", "NEW"}}
                        : scmd.equals("all") ? new String[][]{{"POS", "NEW"}, {"POS", "SLEEP"}, {"POSY", "SUSPEND"}}
                        : scmd.equals("spxm") ? new String[][]{{"SPxM", "NEW"}, {"SPxM", "NEW"}, {"SPxM", "NEW"}} : new String[0][];
                for (String[] a : add) t.getJSONArray("licences").put(newLicence(stub.licenceType(a[0]), a[1], uuid));
                JSONArray cards = new JSONArray();
                for (JSONObject l : list(t.getJSONArray("licences"))) cards.put(card(l, uuid));
                return Reply.json(ok(cards).put("dictionary", dictionary()));
        }
        if (lic == null) return error("unknown licence");
        String code = lic.getString("code");
        String status = lic.getString("status");
        lic.put("tsupdate", now());
        switch (cmd) {
            case "licence/activate":
                // The licence server refuses; only the refusal is noted for the card.
                step(lic, "activate", stub.word("LIC2", "REFUSED", lang)).put("refused", now());
                return Reply.json(new JSONObject().put("status", "refused").put("msg", stub.word("LIC2", "REFUSED", lang)));
            case "licenceActivate":
            case "licenceTakeover":
                step(lic, cmd.equals("licenceActivate") ? "activate" : "takeover", stub.word("LIC2", "REFUSED", lang)).put("refused", now());
                return Reply.json(ok(card(lic, uuid)).put("result", "refused").put("msg", stub.word("LIC2", "REFUSED", lang)));
            case "licenceRenew":
                if (scmd.isEmpty()) {
                    JSONObject o = stub.order("renew", code, t, uuid);
                    lic.put("pending", "RENEW").put("renewOrder", o.getInt("id"));
                    step(lic, "renew", stub.word("LIC2", "UNPAID", lang) + " (" + o.getInt("id") + ")");
                } else if (scmd.equals("NOK") && lic.has("renewOrder")) {
                    for (JSONObject o : stub.orders) if (o.getInt("id") == lic.getInt("renewOrder") && !o.getBoolean("paid")) o.put("cancelled", true);
                    lic.put("pending", "");
                    lic.remove("renewOrder");
                }
                // "OK" changes nothing: the order stays unpaid and the licence as it was.
                break;
            case "licence/setNickname":
                lic.put("nickname", scmd);
                break;
            case "licenceSleep":
                if (scmd.equals("NOK")) {
                    if (lic.optString("pending").equals("SLEEP")) lic.put("pending", "");
                } else if (status.equals("ACTIVE") || status.equals("WARNING")) {
                    lic.put("status", "SLEEP").put("pending", "").put("lastSleepDate", now());
                    step(lic, "sleep", stub.word("LIC2", "STATUS_SLEEP", lang));
                }
                break;
            case "licenceReset2NEW":
                lic.put("status", "NEW").put("pending", "").put("uuid", "");
                for (String k : new String[]{"lastSleepDate", "steps", "refused", "renewOrder"}) lic.remove(k);
                break;
            case "licenceDelete":
                for (int i = licences.length() - 1; i >= 0; i--) if (licences.getJSONObject(i) == lic) licences.remove(i);
                return Reply.json(new JSONObject().put("status", "ok"));
            default:
                return Reply.json(404, new JSONObject().put("status", "error").put("msg", "unknown command " + cmd));
        }
        return Reply.json(ok(card(lic, uuid)));
    }

    /** AppStoreServlet: {changeSettings:{getScreen:true}} gives the settings form, any other changeSettings is saved. */
    Reply settings(JSONObject req) throws JSONException {
        JSONObject t = stub.tenantByUuid(req.optString("uuid"));
        JSONObject cs = req.optJSONObject("changeSettings");
        if (t == null || cs == null) return Reply.json(new JSONObject().put("status", "error").put("msg", "not signed in"));
        JSONObject s = t.getJSONObject("settings");
        if (!cs.optBoolean("getScreen")) {
            for (String k : FreshApServerStub.keys(cs)) s.put(k, cs.get(k));
            return Reply.json(new JSONObject().put("status", "ok"));
        }
        JSONArray el = new JSONArray()
                .put(SignInRoutes.text("email", "EMAIL", s.optString("email"), "textemailaddress", ".*", false, false))
                .put(SignInRoutes.text("name", "NAME", s.optString("name"), "text", ".*", false, false))
                .put(SignInRoutes.text("surname", "SURNAME", s.optString("surname"), "text", ".*", false, false))
                .put(SignInRoutes.button("save", "BTN_SAVE", "changeSettingsSave"))
                .put(SignInRoutes.button("cancel", "BTN_CANCEL", "changeSettingsCancel"));
        JSONObject dict = stub.data.getJSONObject("dictionary");
        JSONObject form = new JSONObject().put("info", stub.word("LOC", "SETTINGS_TITLE", FreshApServerStub.lang(req)))
                .put("isError", false).put("breadcrumbs", new JSONArray()).put("elements", el);
        return Reply.json(new JSONObject().put("form", form)
                .put("dictionary", new JSONObject().put("LOC", dict.get("LOC")).put("VERIFY", dict.get("VERIFY"))));
    }

    /** A licence in the shape the store's card, its dialog and model.Licence read. */
    private JSONObject card(JSONObject lic, String uuid) throws JSONException {
        JSONObject lt = stub.licenceType(lic.getString("type"));
        String code = lic.getString("code");
        String status = lic.getString("status");
        boolean here = !uuid.isEmpty() && lic.getString("uuid").equals(uuid);
        boolean active = status.equals("ACTIVE") || status.equals("WARNING");
        int msgs = lic.optJSONArray("messages") == null ? 0 : lic.getJSONArray("messages").length();
        JSONObject steps = lic.has("steps") ? lic.getJSONObject("steps") : new JSONObject();
        JSONObject display = new JSONObject().put("type", lt.getString("type")).put("licenceID", code)
                .put("status", "LIC2.STATUS_" + status).put("title", lt.getString("title")).put("uuid", lic.getString("uuid"))
                .put("subtitle", lic.has("refused") ? "LIC2.SUB_REFUSED" : "LIC2.SUBTITLE").put("ts", lic.getString("validTill"))
                .put("cardTerminalLocation", lic.optString("nickname"))
                .put("color1", "#ffffff").put("bgcolor1", active ? "#2e7d32" : "#c62828")
                .put("color2", "#000000").put("bgcolor2", "#eeeeee");
        JSONObject left = new JSONObject().put("btnEnabled", status.equals("NEW")).put("btnCode", code)
                .put("btnLabel", "LIC2.BTN_ACTIVATE").put("btnAction", "ACTIVATE");
        JSONObject right = new JSONObject().put("btnEnabled", active && here).put("btnCode", code)
                .put("btnLabel", "LIC2.BTN_DOWNLOAD").put("btnAction", "DOWNLOAD");
        JSONObject card = new JSONObject().put("licenceID", code).put("status", status).put("pending", lic.optString("pending"))
                .put("uuidhavelic", here).put("tsupdate", lic.optString("tsupdate")).put("msgs", msgs > 0 ? " (" + msgs + ")" : "")
                .put("dialogType", "licenceDialog").put("image", lt.optString("image"))
                .put("canSleep", active && here).put("lastSleepDate", lic.optString("lastSleepDate"))
                .put("validTill", lic.getString("validTill")).put("display", display).put("btnLeft", left).put("btnRight", right);
        for (String k : new String[]{"activate", "takeover", "renew", "sleep"})
            card.put("status" + Character.toUpperCase(k.charAt(0)) + k.substring(1), steps.has(k) ? steps.get(k) : new JSONObject().put("tsWhen", "").put("msg", ""));
        return card;
    }

    /** Notes when an action was last asked for and its outcome (the dialog's statusX). */
    private static JSONObject step(JSONObject lic, String kind, String msg) throws JSONException {
        if (!lic.has("steps")) lic.put("steps", new JSONObject());
        lic.getJSONObject("steps").put(kind, new JSONObject().put("tsWhen", now()).put("msg", msg));
        return lic;
    }

    /** Apps of the active licences on this device (or of the one licence code). */
    private JSONArray apks(JSONArray licences, String uuid, String code) throws JSONException {
        List<String> seen = new ArrayList<>();
        JSONArray out = new JSONArray();
        for (JSONObject l : list(licences)) {
            String status = l.getString("status");
            if (!(status.equals("ACTIVE") || status.equals("WARNING")) || !l.getString("uuid").equals(uuid)) continue;
            if (code != null && !l.getString("code").equals(code)) continue;
            JSONArray apps = stub.licenceType(l.getString("type")).getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject a = stub.app(apps.getString(i));
                if (seen.contains(a.getString("apk"))) continue;
                seen.add(a.getString("apk"));
                out.put(new JSONObject().put("name", a.getString("name")).put("packageName", a.getString("packageName"))
                        .put("version", a.getInt("version")).put("apkUrl", stub.apkUrl(a.getString("apk")))
                        .put("installOrder", a.getInt("installOrder")).put("versionInfo", a.optString("versionInfo")));
            }
        }
        return out;
    }

    private JSONObject newLicence(JSONObject lt, String status, String uuid) throws JSONException {
        return new JSONObject().put("code", String.format("%s%06d", lt.getString("prefix"), ++serial)).put("type", lt.getString("type"))
                .put("status", status).put("pending", "").put("uuid", uuid).put("nickname", "").put("validTill", java.time.LocalDate.now().plusYears(1).toString())
                .put("tsupdate", now()).put("messages", new JSONArray());
    }

    private JSONObject dictionary() throws JSONException {
        return new JSONObject().put("LIC2", stub.data.getJSONObject("dictionary").get("LIC2"));
    }

    private static JSONObject ok(Object details) throws JSONException {
        return new JSONObject().put("status", "ok").put("details", details);
    }

    private static Reply error(String msg) throws JSONException {
        return Reply.json(new JSONObject().put("status", "error").put("msg", msg));
    }
}
