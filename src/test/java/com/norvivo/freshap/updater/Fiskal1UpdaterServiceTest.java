/*
 * Exercises Fiskal1UpdaterService as the POS app and the system use it, against a server started
 * per test. It covers update checks run by the service's timer task and the screens they open, and
 * the Messenger requests a bound client sends for the UUID, updates, licence, variant and init
 * data. Tests control the service through the same SharedPreferences it uses, seeding the last
 * licence check and the next-check time, and they point it at an unreachable server through a
 * system property. The helpers run a check synchronously (periodicCheck), create the service and
 * wait for its worker thread (createdService), and send one request and wait for the reply on the
 * main looper (ask and send).
 */
package com.norvivo.freshap.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.norvivo.freshap.AppTestSupport;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.PropsData;
import com.norvivo.freshap.R;
import com.norvivo.freshap.stubs.FreshApServerStub;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The updater service's jobs, against the server stand-in; the test plays the POS app. */
@RunWith(RobolectricTestRunner.class)
public class Fiskal1UpdaterServiceTest {

    /**
     * The package of the POS app the test plays; posLicence picks this entry from licence answers,
     * and install() gives it a version.
     */
    static final String POS = "com.norvivo.posmobile";
    /**
     * One minute in milliseconds (60 × 1000 = 60,000), used to express the check intervals.
     */
    static final long MINUTE = 60 * 1000L;

    FreshApServerStub server;
    Application app;
    SharedPreferences prefs;
    /**
     * The UUID the service stored, or an empty string if none; binding a tenant to it lets the
     * server answer licence and init requests for this device.
     */
    String uuid;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Opens the service's own preferences file in the same mode, so values written here are
        // the ones the service reads.
        prefs = app.getSharedPreferences(Fiskal1UpdaterService.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        uuid = prefs.getString("UUID", "");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void minuteTickStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The broadcast is delivered on the main looper; idling it runs the receiver, which starts
        // the service.
        shadowOf(Looper.getMainLooper()).idle();
        // the legacy UUID binding is listed too
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(Fiskal1UpdaterService.class.getName())));
    }

    @Test
    public void periodicCheckOffersNewerAppAndUpgradeHandsItToTheInstaller() throws Exception {
        server.bindUuid("ana", uuid);
        // 3 × 60 minutes puts the last check 180 minutes back, past the two-hour limit, so the
        // check asks the server again.
        checkedAgo(3 * 60 * MINUTE); // a licence check older than two hours is refreshed
        Intent screen = periodicCheck();
        // The licence refresh finishes asynchronously; the stored detail showing INACTIVE marks
        // that it is done.
        AppTestSupport.waitFor(() -> prefs.getString(Fiskal1UpdaterService.SHARED_PREF_LICENCE_DETAIL, "").contains("INACTIVE"));
        List<PropsData> offered = (List<PropsData>) screen.getSerializableExtra("PropsDATA");
        assertEquals(1, offered.size());
        assertEquals(POS, offered.get(0).packagename);
        Fiskal1UpdateInfo info = Robolectric.buildActivity(Fiskal1UpdateInfo.class, screen).setup().get();
        // The message joins the offered entries' texts, each followed by a line break.
        assertEquals("Nova verzija blagajne\nIspravci\n", ((TextView) info.findViewById(R.id.txtMessage)).getText().toString());

        info.findViewById(R.id.btnUpgrade).performClick();
        // A one-element array lets the polling lambda hand out the intent it found, since a lambda
        // can only capture effectively final locals.
        Intent[] installer = new Intent[1];
        // The upgrade downloads the file before it starts the installer, so the test polls the
        // started activities.
        AppTestSupport.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer[0].getAction());
        assertEquals("com.norvivo.freshap.fileprovider", installer[0].getData().getAuthority());
        // The file saved in the app's files dir must match the served apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/apk/pos.apk").toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "pos.apk").toPath()));
        // the screen waits for the installer to raise the version, then closes
        AppTestSupport.install(app, POS, 42, null);
        // The screen closes once it sees version 42 installed.
        AppTestSupport.waitFor(info::isFinishing);
    }

    @Test
    public void installWithNoScreenToStartTheInstallerFromReportsFailure() throws Exception {
        Fiskal1InstallService installer = Robolectric.buildService(Fiskal1InstallService.class).create().get();
        // With null where the screen belongs, installLista has nothing to start the installer from
        // and returns false.
        assertFalse(installer.installLista(List.of(new PropsData("pos", POS, 43, "")), app, null));
    }

    @Test
    public void eachCheckCancelsThePreviousTimerAndDestroyTheLast() throws Exception {
        // Timer threads that already exist, so the sets below hold only the threads this test
        // creates.
        Set<Thread> before = timerThreads();
        ServiceController<Fiskal1UpdaterService> service = createdService();
        Set<Thread> first = timerThreads();
        // After removing the earlier ones, first holds the timer thread or threads started by
        // creating the service.
        first.removeAll(before);
        // CheckForUpdates is an inner class, so this instance runs on the service just created.
        service.get().new CheckForUpdates().run();
        Set<Thread> next = timerThreads();
        next.removeAll(before);
        // next holds only the timer thread or threads started by the check.
        next.removeAll(first);
        // The first threads end, which shows the check cancelled the timer that was running before
        // it.
        AppTestSupport.waitFor(() -> first.stream().noneMatch(Thread::isAlive));
        service.destroy();
        // Destroying the service cancels the timer the check started.
        AppTestSupport.waitFor(() -> next.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void cancelPostponesTheNextCheckByThreeHours() throws Exception {
        Fiskal1UpdateInfo info = Robolectric.buildActivity(Fiskal1UpdateInfo.class, periodicCheck()).setup().get();
        info.findViewById(R.id.btnCancel).performClick();
        // Cancel sets the next check 180 minutes ahead; comparing with 179 minutes leaves one
        // minute for the time between the click and this line.
        assertTrue(prefs.getLong("nextOnlineCheck", 0) > System.currentTimeMillis() + 179 * MINUTE);
        assertTrue(info.isFinishing());
    }

    @Test
    public void apkCheckOverRpcOpensTheUpdateScreenWhenThePropsOfferNothing() throws Exception {
        // POS at version 42 leaves the props list nothing to offer, so the screen shows the apk
        // list from the RPC check instead.
        AppTestSupport.install(app, POS, 42, null);
        Intent screen = periodicCheck();
        List<ApplicationApk> offered = (List<ApplicationApk>) screen.getSerializableExtra("ApplicationApk");
        assertEquals(1, offered.size());
        assertEquals("com.norvivo.fiskal1hrlocale", offered.get(0).getPackageName());
        Fiskal1UpdateInfo info = Robolectric.buildActivity(Fiskal1UpdateInfo.class, screen).setup().get();
        assertEquals("Hrvatski modul\n", ((TextView) info.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void periodicCheckPostsTheMarketingNotification() throws Exception {
        periodicCheck();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The marketing item is posted under notification id 100.
        Notification n = shadowOf(nm).getNotification(100);
        assertEquals("FreshAp novosti", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nova verzija blagajne je dostupna.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://freshap.example/novosti", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // The service records 1 as the last marketing id it showed.
        assertEquals(1, prefs.getInt("LastMKT_ID", 0));
    }

    @Test
    public void forcedCheckWithTheServerDownShowsTheInfoScreen() throws Exception {
        // Loopback port 1 normally has no listener, so every request fails at once.
        System.setProperty(F1URLConnection.SERVER_PROPERTY, "http://127.0.0.1:1");
        // Started the way the system starts it, with flags 0 and start id 1.
        Robolectric.buildService(Fiskal1UpdaterService.class, forceIntent()).create().startCommand(0, 1);
        Intent[] shown = new Intent[1];
        AppTestSupport.waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Fiskal1ShowInfo.class.getName(), shown[0].getComponent().getClassName());
        String text = app.getString(R.string.update_server_temporarily_unavailable_please_try_later);
        Robolectric.buildActivity(Fiskal1ShowInfo.class, shown[0]).setup();
        // Idling the main looper lets the info screen show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void forcedCheckFromAnotherAppIgnoresThePostponement() throws Exception {
        // A postponement 180 minutes ahead that a normal check would respect.
        prefs.edit().putLong("nextOnlineCheck", System.currentTimeMillis() + 180 * MINUTE).commit();
        Intent fromPos = forceIntent().setAction("com.norvivo.freshap.updater.Fiskal1UpdaterService").setPackage("com.norvivo.freshap");
        // The intent names the service's action and package as another app would, and the manifest
        // must export the service for it to resolve.
        assertTrue(app.getPackageManager().resolveService(fromPos, 0).serviceInfo.exported);
        Robolectric.buildService(Fiskal1UpdaterService.class, fromPos).create().startCommand(0, 1);
        Intent[] screen = new Intent[1];
        AppTestSupport.waitFor(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Fiskal1UpdateInfo.class.getName(), screen[0].getComponent().getClassName());
    }

    @Test
    public void posAppGetsTheUuid() throws Exception {
        Message reply = ask(bind(), Fiskal1UpdaterService.MSG_REQUEST_UUID);
        assertEquals(Fiskal1UpdaterService.MSG_DELIVER_UUID, reply.what);
        assertEquals(uuid, reply.getData().getString("UUID"));
    }

    @Test
    public void posAppGetsTheAppsNewerThanInstalled() throws Exception {
        AppTestSupport.install(app, POS, 42, null);
        // Request code 100 is answered with code 101 and a JSON list of updates.
        Message reply = ask(bind(), 100);
        assertEquals(101, reply.what);
        JSONArray updates = new JSONArray(reply.getData().getString("updates"));
        assertEquals(1, updates.length());
        assertEquals("com.norvivo.fiskal1hrlocale", updates.getJSONObject(0).getString("name"));
        assertEquals(3, updates.getJSONObject(0).getInt("version"));
    }

    @Test
    public void updatesRequestDoesNotHoldTheServiceWhileTheServerIsSlow() throws Exception {
        // The socket listens but never accepts or answers, so the request connects and then waits
        // for a reply that never comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(F1URLConnection.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            Message[] reply = send(bind(), 100);
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            // Idling the main looper returns within 5 s, so the slow request is not holding the
            // service's main thread.
            assertTrue(System.currentTimeMillis() - start < 5000);
            // the request times out after 10 s, and the service answers that nothing is newer
            AppTestSupport.waitFor(() -> reply[0] != null);
            // An empty JSON array.
            assertEquals("[]", reply[0].getData().getString("updates"));
        }
    }

    @Test
    public void posLicenceIsRefusedThenCachedThenInactiveAfterThreeDaysWithoutTheServer() throws Exception {
        server.bindUuid("ana", uuid);
        IBinder service = bind();
        String licence = ask(service, Fiskal1UpdaterService.MSG_GET_LICENSE).getData().getString("License");
        // The first request reaches the server, and the tenant's POS licence comes back INACTIVE.
        assertEquals("INACTIVE", posLicence(licence).getString("status"));
        assertTrue(prefs.getString(Fiskal1UpdaterService.SHARED_PREF_LICENCE_DETAIL, "").contains("INACTIVE"));
        // server down: the fresh cache answers, and after three days the cache is answered inactive
        System.setProperty(F1URLConnection.SERVER_PROPERTY, "http://127.0.0.1:1");
        // With the server down, the answer comes from the cached licence and matches the first one
        // exactly.
        Message cached = ask(service, Fiskal1UpdaterService.MSG_GET_LICENSE);
        assertEquals(Fiskal1UpdaterService.MSG_SEND_LICENSE, cached.what);
        assertEquals(licence, cached.getData().getString("License"));
        // 3 × 24 × 60 minutes plus one puts the cached check just past three days old.
        checkedAgo(3 * 24 * 60 * MINUTE + MINUTE);
        assertEquals("INACTIVE", posLicence(ask(service, Fiskal1UpdaterService.MSG_GET_LICENSE).getData().getString("License")).getString("status"));
    }

    @Test
    public void posAppGetsNoLicenceWithoutTheServerOrACache() throws Exception {
        System.setProperty(F1URLConnection.SERVER_PROPERTY, "http://127.0.0.1:1");
        Message[] reply = send(bind(), Fiskal1UpdaterService.MSG_GET_LICENSE);
        // The log line marks that the service gave up on the request.
        AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("Fiskal1UpdaterService").stream().anyMatch(l -> "FAILED TO GET LICENSE".equals(l.msg)));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers any pending reply; none arrives, because there was neither a server nor
        // a cache.
        assertNull(reply[0]);
    }

    @Test
    public void posAppGetsTheVariant() throws Exception {
        server.bindUuid("ana", uuid);
        Message reply = ask(bind(), Fiskal1UpdaterService.MSG_GET_VARIANT_CODE);
        assertEquals(Fiskal1UpdaterService.MSG_GET_VARIANT_CODE, reply.what);
        // The variant reply has the same body layout as a licence answer, so posLicence reads it
        // too.
        assertEquals("TABLET", posLicence(reply.getData().getString("code")).getString("variant"));
    }

    @Test
    public void posAppGetsTheInitData() throws Exception {
        server.bindUuid("ana", uuid);
        Message reply = ask(bind(), Fiskal1UpdaterService.MSG_GET_USERS);
        assertEquals(Fiskal1UpdaterService.MSG_SEND_INIT_DATA, reply.what);
        // Init_Data is a JSON string whose body holds the company and its users.
        JSONObject body = new JSONObject(reply.getData().getString("Init_Data")).getJSONObject("body");
        assertEquals("Ribarnica Ana d.o.o.", body.getJSONObject("company").getString("company_name"));
        assertEquals(2, body.getJSONArray("users").length());
    }

    /** Runs the service's timer task once and returns the update screen it started. */
    Intent periodicCheck() throws InterruptedException {
        // Runs the check on the test thread, so the screen has already been started when run
        // returns.
        createdService().get().new CheckForUpdates().run();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(Fiskal1UpdateInfo.class.getName(), screen.getComponent().getClassName());
        return screen;
    }

    /** Creates the service and lets its worker set up its timer, as it does before the first check. */
    static ServiceController<Fiskal1UpdaterService> createdService() throws InterruptedException {
        ServiceController<Fiskal1UpdaterService> service = Robolectric.buildService(Fiskal1UpdaterService.class).create();
        // Joins the worker thread by name so the timer is set up before the test runs a check; a
        // thread that has already ended makes join return at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("WorkerThread-THREAD")) t.join();
        return service;
    }

    /** The live java.util.Timer threads. */
    static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads "Timer-" followed by a number.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    static Intent forceIntent() {
        return new Intent().putExtra(Fiskal1UpdaterService.INTENT_FORCE_UPDATE, true);
    }

    void checkedAgo(long ms) {
        // Stores the last licence check ms milliseconds in the past, in the SQL date-time form the
        // service reads.
        prefs.edit().putString(Fiskal1UpdaterService.SHARED_PREF_LICENCE_LAST_CHECK_DATE,
                Fiskal1UpdaterService.getSqlDateTime(System.currentTimeMillis() - ms)).commit();
    }

    IBinder bind() {
        // Creates a new service on every call and calls onBind directly, with no
        // ServiceConnection.
        return Robolectric.buildService(Fiskal1UpdaterService.class).create().get().onBind(new Intent());
    }

    /** Sends one request as the POS app does and waits for the reply. */
    static Message ask(IBinder service, int what) throws Exception {
        Message[] reply = send(service, what);
        AppTestSupport.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Sends one request as the POS app does; the reply lands in the returned array. */
    static Message[] send(IBinder service, int what) throws Exception {
        Message[] reply = new Message[1];
        Message request = Message.obtain(null, what);
        // Replies are handled on the main looper, so a reply lands only when that looper runs.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Android recycles a message once handleMessage returns, so its contents are
                // copied into a message the test keeps.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                reply[0] = copy;
            }
        });
        // Wraps the binder in a Messenger, as a client app does after binding.
        new Messenger(service).send(request);
        return reply;
    }

    static JSONObject posLicence(String licenceResponse) throws Exception {
        // Scans the body's licences for the POS package and throws AssertionError if it is absent.
        JSONArray licences = new JSONObject(licenceResponse).getJSONObject("body").getJSONArray("licenses");
        for (int i = 0; i < licences.length(); i++)
            if (POS.equals(licences.getJSONObject(i).getString("packageName"))) return licences.getJSONObject(i);
        throw new AssertionError("no POS licence in " + licenceResponse);
    }
}
