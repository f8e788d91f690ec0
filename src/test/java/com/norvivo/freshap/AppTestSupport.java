/*
 * Helpers for Robolectric tests that run the whole app against FreshApServerStub. startServer and
 * stopServer bracket each test: the first clears cached file roots and redirects the app's
 * requests through a system property, and the second drains background work before closing the
 * stub. waitFor is the shared way to let replies from worker threads be posted to and run on the
 * main looper, and stopServer relies on it. actionBarMenu and install inspect or prepare Android
 * state that Robolectric does not expose directly.
 */
package com.norvivo.freshap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import androidx.core.content.FileProvider;

import com.norvivo.freshap.stubs.FreshApServerStub;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared by the Robolectric tests that start the app. The legacy updater stand-in needs nothing
 * here: robolectric.properties starts LegacyUpdaterStub.HostApplication, which registers it.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts a fresh server stand-in and points the app at it; the caller stops it. FileProvider's
     * static cache of storage roots is cleared too: each Robolectric test has its own storage.
     */
    public static FreshApServerStub startServer() throws Exception {
        // sCache is a private static field, reached through reflection; a stale entry could still
        // point into an earlier test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FreshApServerStub server = FreshApServerStub.start(0);
        // F1URLConnection swaps the scheme and host of its URLs for this value, as
        // F1URLConnectionTest shows, so every request goes to the stub.
        System.setProperty(F1URLConnection.SERVER_PROPERTY, server.url());
        return server;
    }

    /**
     * Lets the requests a test left running answer within that test, so that no reply reaches the
     * next one, then stops the stand-in.
     */
    public static void stopServer(FreshApServerStub server) throws InterruptedException {
        // AsyncTask's shared pool; the cast gives access to getActiveCount.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both must hold, because a background request that has finished posts its reply to the
        // main looper, and waitFor then runs it.
        waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
    }

    /** Runs the main looper until cond holds, so replies from background threads arrive. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // 15,000 ms deadline; with 20 ms sleeps that is at most about 750 rounds, fewer when
        // idle() or the condition take time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main looper so far; the condition is checked
            // afterwards, so a reply posted just before is seen in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // The test fails instead of hanging when the condition never holds.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 15 s");
            Thread.sleep(20);
        }
    }

    /** The menu the action bar shows. */
    public static Menu actionBarMenu(View v) {
        // Depth-first search: the first ActionMenuView found wins, and null means there is no such
        // view below v.
        if (v instanceof ActionMenuView) return ((ActionMenuView) v).getMenu();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Menu m = actionBarMenu(((ViewGroup) v).getChildAt(i));
                if (m != null) return m;
            }
        return null;
    }

    /** Installs a package of that version into Robolectric's package manager. */
    public static void install(Context context, String packageName, int versionCode, String versionName) {
        // Only the package name, version code and version name are filled in; every other field
        // keeps its PackageInfo default.
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.versionCode = versionCode;
        p.versionName = versionName;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(p);
    }
}
