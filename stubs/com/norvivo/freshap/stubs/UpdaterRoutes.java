/*
 * Updater part of the FreshAp server stand-in (see FreshApServerStub): static/fiskal1.props,
 * static/marketing.props, apk/<name>.apk and the JsonRpcServlet (LICENSE, APK, INIT_DATA). As a
 * licence server it always refuses: LICENSE answers every licence not active, whatever the store's
 * data says.
 */
package com.norvivo.freshap.stubs;

import com.norvivo.freshap.stubs.FreshApServerStub.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import static com.norvivo.freshap.stubs.FreshApServerStub.list;

class UpdaterRoutes {

    private static final String MSG = "com.sydaria.freshap.jsonrpc.msg.";

    private final FreshApServerStub stub;

    UpdaterRoutes(FreshApServerStub stub) {
        this.stub = stub;
    }

    /** apkN, packagenameN, versioncodeN, versioninfoN for the catalogue apps the updater manages. */
    Reply versions() throws JSONException, IOException {
        Properties p = new Properties();
        int i = 0;
        for (JSONObject a : list(stub.data.getJSONArray("apps"))) {
            if (!a.optBoolean("updater")) continue;
            i++;
            p.setProperty("apk" + i, a.getString("apk"));
            p.setProperty("packagename" + i, a.getString("packageName"));
            p.setProperty("versioncode" + i, String.valueOf(a.getInt("version")));
            p.setProperty("versioninfo" + i, a.optString("versionInfo"));
        }
        return props(p);
    }

    /** The first marketing entry with an ID above the device's LASTID; empty when none. */
    Reply marketing(JSONObject req) throws JSONException, IOException {
        Properties p = new Properties();
        int last = Integer.parseInt(req.optString("LASTID", "0").trim());
        for (JSONObject m : list(stub.data.getJSONArray("marketing"))) {
            if (m.getInt("ID") <= last) continue;
            for (String k : FreshApServerStub.keys(m)) p.setProperty(k, m.getString(k));
            break;
        }
        return props(p);
    }

    Reply apk(String name) throws IOException {
        File f = new File(new File(FreshApServerStub.DIR, "apk"), name);
        if (!f.isFile()) return new Reply(404, "text/plain", ("no apk " + name).getBytes());
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
    }

    /** JSON-RPC: {method, params:{messageclass, body}, id} gives {id, result} or {id, error}. */
    Reply rpc(JSONObject req) throws JSONException {
        String method = req.optString("method");
        JSONObject params = req.optJSONObject("params");
        JSONObject body = params == null ? new JSONObject() : params.optJSONObject("body");
        if (body == null) return rpcError(req, -32602, "no params");
        String uuid = body.optString("uuid");
        JSONObject t = stub.tenantByUuid(uuid);
        JSONObject out = new JSONObject();
        String messageclass;
        switch (method) {
            case "LICENSE":
                messageclass = "LicenseResponse";
                JSONArray licenses = new JSONArray();
                for (JSONObject lic : list(t == null ? null : t.getJSONArray("licences"))) licenses.put(license(lic));
                out.put("licenses", licenses);
                break;
            case "APK":
                messageclass = "ApplicationResponse";
                JSONArray apks = new JSONArray();
                for (JSONObject a : list(stub.data.getJSONArray("apps")))
                    apks.put(new JSONObject().put("packageName", a.getString("packageName")).put("apkPath", stub.apkUrl(a.getString("apk")))
                            .put("version", a.getInt("version")).put("versionInfo", a.optString("versionInfo")));
                out.put("apks", apks);
                break;
            case "INIT_DATA":
                if (t == null) return rpcError(req, -32000, "unknown uuid");
                messageclass = "InitDataResponse";
                out.put("users", t.get("users")).put("company", t.get("company")).put("business_place", t.get("business_place"));
                break;
            default:
                return rpcError(req, -32601, "unknown method " + method);
        }
        JSONObject result = new JSONObject().put("messageclass", MSG + messageclass).put("body", new JSONObject(out.toString()));
        return Reply.json(new JSONObject().put("jsonrpc", "2.0").put("id", req.opt("id")).put("result", result));
    }

    /** A licence as LicenseApplication reads it, refused: never ACTIVE. */
    private JSONObject license(JSONObject lic) throws JSONException {
        JSONObject lt = stub.licenceType(lic.getString("type"));
        JSONArray modules = new JSONArray(lt.getJSONArray("modules").toString());
        for (int i = 0; i < modules.length(); i++) modules.getJSONObject(i).put("validTill", lic.getString("validTill"));
        return new JSONObject().put("status", "INACTIVE").put("variant", lt.getString("variant"))
                .put("validTill", lic.getString("validTill")).put("packageName", lt.getString("packageName"))
                .put("applicationName", lt.getString("applicationName")).put("modules", modules).put("services", new JSONArray());
    }

    private static Reply rpcError(JSONObject req, int code, String message) throws JSONException {
        return Reply.json(new JSONObject().put("jsonrpc", "2.0").put("id", req.has("id") ? req.get("id") : JSONObject.NULL)
                .put("error", new JSONObject().put("code", code).put("message", message)));
    }

    private static Reply props(Properties p) throws IOException {
        StringWriter w = new StringWriter();
        if (!p.isEmpty()) p.store(w, null);
        return Reply.text(w.toString());
    }
}
