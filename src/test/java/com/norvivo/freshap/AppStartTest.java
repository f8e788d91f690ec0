package com.norvivo.freshap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.fragment.FormFragment;
import com.norvivo.freshap.stubs.FreshApServerStub;
import com.norvivo.freshap.stubs.LegacyUpdaterStub;
import com.norvivo.freshap.updater.Fiskal1BroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Milliseconds per minute; the long literal keeps products such as 39 * MINUTE, which is
     * 2,340,000, in long arithmetic.
     */
    static final long MINUTE = 60 * 1000L;

    FreshApServerStub server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void applicationStartKeepsUuidFetchesLegacyUuidAndResetsChecksOnUpgrade() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("Prefs_Fiskal1UpdateChecker", 0);
        String uuid = prefs.getString("UUID", "");
        // 36 is the length of a UUID in its usual hyphenated text form, 32 hex digits plus 4
        // hyphens, so an empty default fails here.
        assertEquals(36, uuid.length());
        // The legacy UUID arrives through the legacy updater stub on another thread, so the test
        // polls for it instead of asserting at once.
        AppTestSupport.waitFor(() -> LegacyUpdaterStub.current.uuid.equals(FreshApApplication.legacyUUID));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof Fiskal1BroadcastReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
        // first start of this version: the next online check and the licence check are due at once
        assertEquals(1, prefs.getInt("FreshAp_version", 0));
        long nextCheck = prefs.getLong("nextOnlineCheck", 0);
        // With now = T, any stored time below T - 2,340,000 ms passes, so this only proves the
        // time was set well into the past.
        assertTrue(nextCheck < System.currentTimeMillis() - 39 * MINUTE);
        assertEquals("", prefs.getString("licence_detail_new", null));

        // second start of the same version: same UUID, no reset
        prefs.edit().putLong("nextOnlineCheck", 42L).putString("licence_detail_new", "kept").commit();
        app.onCreate();
        // its silent test report goes to the server freshap.server names
        AppTestSupport.waitFor(() -> server.reports().stream().anyMatch(r -> r.contains("ArithmeticException")));
        // The UUID written by the first start is reused, not generated again.
        assertEquals(uuid, prefs.getString("UUID", ""));
        assertEquals(42L, prefs.getLong("nextOnlineCheck", 0));
        assertEquals("kept", prefs.getString("licence_detail_new", null));
    }

    @Test
    public void storeSessionCountsFor35Minutes() throws Exception {
        // A session saved 34 minutes ago still counts and the store fragment opens; at 36 minutes
        // it has lapsed and the form is shown instead.
        storeSession(34 * MINUTE);
        assertTrue(shown(Robolectric.setupActivity(SetupWizard.class)) instanceof AppStoreFragment);
        storeSession(36 * MINUTE);
        assertTrue(shown(Robolectric.setupActivity(SetupWizard.class)) instanceof FormFragment);
    }

    @Test
    public void menuShowsStoredLanguage() {
        // Stored before setupActivity so that the stored language is in place when SetupWizard
        // builds its action bar.
        app.getSharedPreferences("language", 0).edit().putString("lang", "hr").commit();
        SetupWizard sw = Robolectric.setupActivity(SetupWizard.class);
        Menu menu = AppTestSupport.actionBarMenu(sw.getWindow().getDecorView());
        MenuItem language = menu.findItem(R.id.action_language);
        assertEquals("Hrvatski", language.getTitle().toString());
        // getCreatedFromResId reports which drawable resource the icon came from, so the flag is
        // checked by id rather than by pixels.
        assertEquals(R.drawable.flag_hr, shadowOf(language.getIcon()).getCreatedFromResId());
        assertEquals("Izlazak", menu.findItem(R.id.action_logout).getTitle().toString());
        assertEquals("Odustani", app.getString(R.string.button_cancel));
    }

    /**
     * Writes a store session that looks signed in, dated age milliseconds back; SetupWizard reads
     * it to choose the fragment it shows.
     */
    void storeSession(long age) {
        app.getSharedPreferences("store.pref", 0).edit().putString("store", "OK")
                .putLong("ts", System.currentTimeMillis() - age).commit();
    }

    /**
     * The fragment currently in the wizard's fragment container, or null if none was added.
     */
    static Fragment shown(SetupWizard sw) {
        return sw.getSupportFragmentManager().findFragmentById(R.id.setup_wizard_fragment);
    }
}
