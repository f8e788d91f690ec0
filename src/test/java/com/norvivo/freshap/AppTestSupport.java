package com.norvivo.freshap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvivo.freshap.stubs.FreshApServerStub;

import java.util.function.BooleanSupplier;

/**
 * Shared by the Robolectric tests that start the app. The legacy updater stand-in needs nothing
 * here: robolectric.properties starts LegacyUpdaterStub.HostApplication, which registers it.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts a fresh server stand-in and points the app at it; the caller stops it. */
    public static FreshApServerStub startServer() throws Exception {
        FreshApServerStub server = FreshApServerStub.start(0);
        System.setProperty(F1URLConnection.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until cond holds, so replies from background threads arrive. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 15 s");
            Thread.sleep(20);
        }
    }
}
