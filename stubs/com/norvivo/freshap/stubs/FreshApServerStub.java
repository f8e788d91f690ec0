/*
 * Stand-in for the FreshAp server, which cannot be had. One small HTTP server on 127.0.0.1 that
 * plays: the sign-in service (FreshApServlet forms, new password), the company registry
 * (oibquery.php), the licence server (always refuses: the LICENSE call answers every licence not
 * active, activate and takeover are refused), the store and billing (renew and cart buy record an
 * unpaid order), the store data (licence list, messages, install lists, cart, settings) and the
 * updater's files (static/fiskal1.props, static/marketing.props, apk/<name>.apk, JSON-RPC) and
 * the error reports (errdump/errreport.php, kept as sent). The sign-in forms ask for the device
 * data (legacy UUID, location), kept with the device they sign in.
 * State lives in memory, seeded from stubs/freshap-stub-data.json (its "about" names the seeded
 * sign-ins and device). Only a test's own call to setLicenceActive makes a licence active;
 * nothing over HTTP does, and no order is ever paid.
 * Run: FreshApServerStub [port] (default 8080), from the project directory.
 * Tests: start(0), url(), stop(); setLicenceActive, bindUuid; readers licence, tenant, orders,
 * newPassword, device, reports.
 */
package com.norvivo.freshap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FreshApServerStub {

    static final File DIR = new File(System.getProperty("user.dir"), "stubs");

    final JSONObject data;
    final List<JSONObject> orders = new ArrayList<>();
    final Map<String, String> newPasswords = new HashMap<>();
    final Map<String, JSONObject> devices = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SignInRoutes signIn = new SignInRoutes(this);
    private final StoreRoutes store = new StoreRoutes(this);
    private final UpdaterRoutes updater = new UpdaterRoutes(this);

    public static void main(String[] args) throws Exception {
        FreshApServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("FreshAp server stand-in at " + stub.url() + " (run the app with -Dfreshap.server=" + stub.url() + ")");
    }

    public static FreshApServerStub start(int port) throws IOException, JSONException {
        return new FreshApServerStub(port);
    }

    private FreshApServerStub(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "freshap-stub-data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests only: nothing below is reachable over HTTP ----

    public synchronized void setLicenceActive(String code) throws JSONException {
        JSONObject lic = findLicence(code);
        lic.put("status", "ACTIVE").put("pending", "").put("tsupdate", now());
        lic.remove("refused");
    }

    /** Makes the licence active and puts it on the device uuid. */
    public synchronized void setLicenceActive(String code, String uuid) throws JSONException {
        findLicence(code).put("uuid", uuid);
        setLicenceActive(code);
    }

    public synchronized List<JSONObject> orders() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) out.add(new JSONObject(o.toString()));
        return out;
    }

    public synchronized JSONObject licence(String code) throws JSONException {
        JSONObject lic = findLicence(code);
        return lic == null ? null : new JSONObject(lic.toString());
    }

    /** A tenant by username or mobile; its "uuids" are the devices signed in to it. */
    public synchronized JSONObject tenant(String login) throws JSONException {
        JSONObject t = tenantByLogin(login);
        return t == null ? null : new JSONObject(t.toString());
    }

    /** The password last generated for this mobile (what the real server would send by SMS). */
    public synchronized String newPassword(String login) throws JSONException {
        JSONObject t = tenantByLogin(login);
        return t == null ? null : newPasswords.get(t.getString("mobile"));
    }

    /** The device data (legacy_uuid, location) that the sign-in forms sent for this device. */
    public synchronized JSONObject device(String uuid) {
        return devices.get(uuid);
    }

    /** The error reports received, each as sent. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Signs the device uuid in to the tenant (username or mobile), as the login form does. */
    public synchronized void bindUuid(String login, String uuid) throws JSONException {
        bind(tenantByLogin(login), uuid);
    }

    // ---- HTTP ----

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JSONObject o) {
            return new Reply(code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JSONObject o) {
            return json(200, o);
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject req = params(ex);
            synchronized (this) {
                r = route(path, req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(String path, JSONObject req) throws Exception {
        int rest = path.indexOf("/rest/v1/user/");
        if (path.endsWith("/FreshApServlet")) return signIn.form(req);
        if (path.endsWith("/rest/v1/user/tenantGenerateNewPassword")) return signIn.newPassword(req);
        if (path.endsWith("/oibquery.php")) return signIn.oib(req);
        if (path.endsWith("/errdump/errreport.php")) {
            reports.add(req.optString("body"));
            return Reply.text("OK");
        }
        if (rest >= 0) return store.command(path.substring(rest + "/rest/v1/user/".length()), req);
        if (path.endsWith("/AppStoreServlet")) return store.settings(req);
        if (path.endsWith("/JsonRpcServlet")) return updater.rpc(req);
        if (path.endsWith("/static/fiskal1.props")) return updater.versions();
        if (path.endsWith("/static/marketing.props")) return updater.marketing(req);
        if (path.matches(".*/apk/[^/]+\\.apk")) return updater.apk(path.substring(path.lastIndexOf('/') + 1));
        return Reply.json(404, new JSONObject().put("status", "error").put("msg", "no route " + path));
    }

    /** Query string, then a JSON body, merged into one object; another body is kept as "body". */
    private static JSONObject params(HttpExchange ex) throws IOException, JSONException {
        JSONObject p = new JSONObject();
        addForm(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject b = new JSONObject(body);
            for (String k : keys(b)) p.put(k, b.get(k));
        } else if (!body.isEmpty()) {
            p.put("body", body);
        }
        return p;
    }

    private static void addForm(JSONObject p, String s) throws JSONException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- state helpers shared by the routes ----

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String lang(JSONObject req) {
        return req.optString("language", "mn");
    }

    /** A dictionary text in the request's language, e.g. word("LIC2", "REFUSED", "en"). */
    String word(String section, String key, String lang) throws JSONException {
        return data.getJSONObject("dictionary").getJSONObject(section).getJSONObject(key).optString(lang, key);
    }

    List<JSONObject> tenants() throws JSONException {
        return list(data.getJSONArray("tenants"));
    }

    JSONObject tenantByMobile(String mobile) throws JSONException {
        for (JSONObject t : tenants()) if (t.getString("mobile").equals(mobile)) return t;
        return null;
    }

    JSONObject tenantByLogin(String login) throws JSONException {
        for (JSONObject t : tenants()) if (t.getString("username").equals(login)) return t;
        return tenantByMobile(login);
    }

    JSONObject tenantByUuid(String uuid) throws JSONException {
        for (JSONObject t : tenants()) {
            JSONArray uuids = t.getJSONArray("uuids");
            for (int i = 0; i < uuids.length(); i++) if (uuids.getString(i).equals(uuid)) return t;
        }
        return null;
    }

    /** A device (uuid) belongs to one tenant at a time. */
    void bind(JSONObject tenant, String uuid) throws JSONException {
        for (JSONObject t : tenants()) {
            JSONArray uuids = t.getJSONArray("uuids");
            for (int i = uuids.length() - 1; i >= 0; i--) if (uuids.getString(i).equals(uuid)) uuids.remove(i);
        }
        tenant.getJSONArray("uuids").put(uuid);
    }

    JSONObject findLicence(String code) throws JSONException {
        for (JSONObject t : tenants())
            for (JSONObject lic : list(t.getJSONArray("licences"))) if (lic.getString("code").equals(code)) return lic;
        return null;
    }

    JSONObject licenceType(String type) throws JSONException {
        for (JSONObject lt : list(data.getJSONArray("licenceTypes"))) if (lt.getString("type").equals(type)) return lt;
        return null;
    }

    JSONObject app(String apk) throws JSONException {
        for (JSONObject a : list(data.getJSONArray("apps"))) if (a.getString("apk").equals(apk)) return a;
        return null;
    }

    String apkUrl(String apk) {
        return url() + "/FreshApServerME/apk/" + apk + ".apk";
    }

    JSONObject order(String kind, String item, JSONObject tenant, String uuid) throws JSONException {
        JSONObject o = new JSONObject().put("id", orders.size() + 1).put("kind", kind).put("item", item)
                .put("mobile", tenant.getString("mobile")).put("uuid", uuid).put("paid", false).put("ts", now());
        orders.add(o);
        return o;
    }
}
