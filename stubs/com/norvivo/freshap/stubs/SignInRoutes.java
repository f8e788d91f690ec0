/*
 * Sign-in part of the FreshAp server stand-in (a plain sign-in service, see FreshApServerStub):
 * the FreshApServlet login and register forms, tenantGenerateNewPassword and the company registry
 * lookup oibquery.php. Both forms carry the hwData action; the device data it adds to the sign-in
 * or registration is kept with the device.
 */
package com.norvivo.freshap.stubs;

import com.norvivo.freshap.stubs.FreshApServerStub.Reply;
import com.sydaria.freshap.server.security.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignInRoutes {

    private static final String[] COMPANY = {"oib", "company_name", "address", "house_nr", "city", "zip"};

    private final FreshApServerStub stub;

    SignInRoutes(FreshApServerStub stub) {
        this.stub = stub;
    }

    /**
     * Without a stateId (first request, Retry, Back, Submit) the login form. Form buttons send
     * their action inside the data string; registerLogin arrives as stateId "registerState".
     * The wizard keeps no state of its own, so logout has nothing to reset and the device stays
     * signed in to its tenant.
     */
    Reply form(JSONObject req) throws JSONException {
        String uuid = req.optString("uuid");
        String lang = FreshApServerStub.lang(req);
        String stateId = req.optString("stateId", "");
        String raw = req.optString("data").trim();
        JSONObject d = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject();
        if (stateId.equals("logout")) return Reply.json(new JSONObject().put("status", "ok"));
        if (stateId.equals("registerState")) return register(uuid, d, lang);
        switch (d.optString("action")) {
            case "register":
                return Reply.json(registerForm(lang, null, d));
            case "login":
                JSONObject t = stub.tenantByLogin(d.optString("username").trim());
                if (t != null && t.getString("passwordHash").equals(d.optString("password"))) {
                    signIn(t, uuid, d);
                    return Reply.json(new JSONObject().put("switchToStore", true));
                }
                return Reply.json(loginForm(lang, true, d.optString("username")));
            default:
                return Reply.json(loginForm(lang, false, ""));
        }
    }

    private Reply register(String uuid, JSONObject d, String lang) throws JSONException {
        String username = d.optString("username").trim();
        String mobile = d.optString("mobile").trim();
        String password = d.optString("password");
        if (stub.tenantByLogin(username) != null || stub.tenantByLogin(mobile) != null)
            return Reply.json(registerForm(lang, "TAKEN", d));
        JSONObject company = new JSONObject();
        for (String k : COMPANY) company.put(k, d.optString(k));
        company.put("dic", d.optString("oib")).put("country", "HR").put("name", username).put("surname", "");
        JSONObject place = new JSONObject().put("device_sign", "POS1");
        for (String k : new String[]{"address", "zip", "city", "house_nr"}) place.put(k, d.optString(k));
        JSONObject t = new JSONObject().put("username", username).put("mobile", mobile)
                .put("passwordHash", password).put("uuids", new JSONArray())
                .put("company", company).put("business_place", place)
                .put("users", new JSONArray().put(new JSONObject().put("admin", true).put("name", username).put("pin", "")))
                .put("settings", new JSONObject().put("email", d.optString("email")).put("name", username).put("surname", ""))
                .put("licences", new JSONArray());
        stub.data.getJSONArray("tenants").put(t);
        signIn(t, uuid, d);
        return Reply.json(new JSONObject().put("switchToStore", true));
    }

    /** Binds the device to the tenant and keeps the device data the form's hwData action added. */
    private void signIn(JSONObject tenant, String uuid, JSONObject d) throws JSONException {
        stub.bind(tenant, uuid);
        stub.devices.put(uuid, new JSONObject().put("legacy_uuid", d.opt("legacy_uuid")).put("location", d.opt("location")));
    }

    /** Known mobile: a new random password (the SMS is printed) and 200; unknown: 404. */
    Reply newPassword(JSONObject req) throws JSONException {
        String mobile = req.optString("mobile").trim();
        JSONObject t = stub.tenantByMobile(mobile);
        if (t == null) return Reply.json(404, new JSONObject().put("status", "error").put("msg", "unknown mobile"));
        String password = SecurityUtil.getRandomPassword();
        t.put("passwordHash", SecurityUtil.getPasswordHash(password));
        stub.newPasswords.put(mobile, password);
        System.out.println("FreshAp stand-in: SMS to " + mobile + ": new password " + password);
        return Reply.json(new JSONObject().put("status", "ok"));
    }

    /** The registry company with that OIB, keyed by the register form's field names. */
    Reply oib(JSONObject req) throws JSONException {
        String oib = req.optString("oib").trim();
        for (JSONObject c : FreshApServerStub.list(stub.data.getJSONArray("registry")))
            if (c.getString("oib").equals(oib)) return Reply.json(new JSONObject(c.toString()));
        return Reply.json(new JSONObject().put("noresult", true).put("oib", oib));
    }

    private JSONObject loginForm(String lang, boolean error, String username) throws JSONException {
        JSONObject password = text("password", "PASSWORD", "", "password", ".*", true, false);
        if (error) password.put("error", "WRONG_LOGIN");
        JSONArray el = new JSONArray()
                .put(text("username", "USERNAME", username, "text", ".+", true, true))
                .put(password)
                .put(button("login", "BTN_LOGIN", "login"))
                .put(button("register", "BTN_REGISTER", "register"))
                .put(button("newPass", "BTN_NEW_PASSWORD", "newPass"))
                .put(action("hwData", "location"));
        return form("login", "1", error ? "WRONG_LOGIN" : "LOGIN_TITLE", "LOGIN_TITLE", error, el, lang);
    }

    /** error is a LOC or VERIFY key shown as the title, or null; typed values are kept. */
    private JSONObject registerForm(String lang, String error, JSONObject d) throws JSONException {
        JSONArray el = new JSONArray()
                .put(text("oib", "OIB", d.optString("oib"), "number", "[0-9]{11}", true, true).put("handler", "DursRegistryHandler"))
                .put(text("company_name", "COMPANY_NAME", d.optString("company_name"), "text", ".+", true, false))
                .put(text("address", "ADDRESS", d.optString("address"), "text", ".+", true, false))
                .put(text("house_nr", "HOUSE_NR", d.optString("house_nr"), "text", ".+", true, false))
                .put(text("city", "CITY", d.optString("city"), "text", ".+", true, false))
                .put(text("zip", "ZIP", d.optString("zip"), "number", ".+", true, false))
                .put(text("username", "USERNAME", d.optString("username"), "text", ".+", true, false))
                .put(text("mobile", "MOBILE", d.optString("mobile"), "phone", "[0-9+ /-]{6,20}", true, false))
                .put(text("email", "EMAIL", d.optString("email"), "textemailaddress", ".*", false, false))
                .put(text("password", "PASSWORD", "", "password", ".{4,}", true, false))
                .put(text("passwordConfirm", "PASSWORD_CONFIRM", "", "password", ".{4,}", true, false))
                .put(button("registerLogin", "BTN_REGISTER_SAVE", "registerLogin"))
                .put(button("back", "BTN_BACK", "back"))
                .put(action("hwData", "location"));
        String info = error == null ? "REGISTER_TITLE" : error;
        return form("register", "2", info, "REGISTER_TITLE", error != null, el, lang);
    }

    private JSONObject form(String stateId, String ord, String info, String crumb, boolean error, JSONArray elements, String lang) throws JSONException {
        JSONObject dict = stub.data.getJSONObject("dictionary");
        String section = dict.getJSONObject("LOC").has(info) ? "LOC" : "VERIFY";
        JSONObject f = new JSONObject().put("info", stub.word(section, info, lang)).put("isError", error)
                .put("breadcrumbs", new JSONArray().put(new JSONObject().put("ord", ord).put("desc", stub.word("LOC", crumb, lang)).put("current", true)))
                .put("elements", elements);
        return new JSONObject().put("stateId", stateId).put("form", f)
                .put("dictionary", new JSONObject().put("LOC", dict.get("LOC")).put("VERIFY", dict.get("VERIFY")));
    }

    static JSONObject text(String name, String title, String value, String entryType, String regexp, boolean required, boolean focus) throws JSONException {
        return new JSONObject().put("type", "text").put("name", name).put("title", title).put("value", value)
                .put("entryType", entryType).put("regexp", regexp).put("required", required).put("requestFocus", focus);
    }

    static JSONObject button(String name, String value, String action) throws JSONException {
        return new JSONObject().put("type", "button").put("name", name).put("value", value).put("action", action);
    }

    /** Runs the device's action while the form is built; hwData adds the device data to the next one. */
    static JSONObject action(String action, String data) throws JSONException {
        return new JSONObject().put("type", "action").put("action", action).put("data", data);
    }
}
