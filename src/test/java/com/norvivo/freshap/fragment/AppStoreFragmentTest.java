/*
 * Drives the store screen end to end. Each test signs a device in through preferences, opens
 * SetupWizard, which shows AppStoreFragment for a fresh store session, and then acts on licence
 * cards, dialogs and forms as a user would. Requests run in the background against
 * FreshApServerStub, so every check after a click goes through waitFor, which keeps the main
 * looper running until the UI or the stub's records reach the expected state. Results are read on
 * both sides: labels on cards and dialogs, and the licences, orders and settings held by the stub.
 * stop() puts back the static FreshApSettings flags that some tests change.
 */
package com.norvivo.freshap.fragment;

import static com.norvivo.freshap.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivo.freshap.AppTestSupport;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;
import com.norvivo.freshap.stubs.FreshApServerStub;
import com.norvivo.freshap.widget.CartDetailsDialogVIP;
import com.norvivo.freshap.widget.CommonDialog;
import com.norvivo.freshap.widget.InstallUpdateDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceMsgDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The store's jobs, each through AppStoreFragment as SetupWizard shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreFragmentTest {

    /**
     * This device's UUID, written into preferences before each test; licences made active with it
     * belong to this device.
     */
    static final String DEVICE = "0a1b2c3d-0000-4000-8000-000000000001";
    /**
     * A second UUID: the expected holder of PN000002 in the takeover test, and a device with no
     * signed-in tenant in the refused-settings test.
     */
    static final String OTHER = "9f8e7d6c-0000-4000-8000-000000000002";
    /**
     * Text the dialogs show when the server refuses a request, matched with contains.
     */
    static final String REFUSED = "Licencni server je odbio zahtjev";

    FreshApServerStub server;
    SetupWizard sw;

    /**
     * A store session stamped now is well inside the 35-minute window that AppStartTest checks, so
     * SetupWizard opens the store rather than the form.
     */
    @Before
    public void signedIn() throws Exception {
        server = AppTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Prefs_Fiskal1UpdateChecker", Context.MODE_MULTI_PROCESS).edit().putString("UUID", DEVICE).commit();
        app.getSharedPreferences("store.pref", Context.MODE_PRIVATE).edit().putString("store", "OK").putLong("ts", System.currentTimeMillis()).commit();
    }

    @After
    public void stop() throws Exception {
        AppTestSupport.stopServer(server);
        // These flags are static, so a value a test set would otherwise carry over; true is the
        // state the other tests are written for.
        FreshApSettings.hideTrgovina = true;
        FreshApSettings.hideDevStuff = true;
    }

    void open() throws Exception {
        // The licence list comes from the stub on a worker thread, so open() waits until the first
        // card is in the grid.
        sw = Robolectric.setupActivity(SetupWizard.class);
        waitFor(() -> grid().getChildCount() > 0);
    }

    ViewGroup grid() {
        return sw.findViewById(R.id.productContainer);
    }

    View card(String code) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            View c = grid().getChildAt(i);
            // Each card's tag is the licence JSON it shows; optString does not throw on a missing
            // key, so a card without an id simply doesn't match.
            if (code.equals(((JSONObject) c.getTag()).optString("licenceID"))) return c;
        }
        // null when no card has that code, which deleteRemovesTheCard relies on.
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    <T extends Dialog> T shown(Class<T> type) throws Exception {
        // A one-element array serves as a holder, because a lambda can only capture effectively
        // final locals.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            // Walks from the end of the list so that the most recently shown dialog of that type
            // is chosen, and dialogs already dismissed are skipped.
            for (int i = all.size() - 1; i >= 0 && found[0] == null; i--)
                if (type.isInstance(all.get(i)) && all.get(i).isShowing()) found[0] = all.get(i);
            return found[0] != null;
        });
        return (T) found[0];
    }

    LicenceDetailsDialogVIP details(String code) throws Exception {
        // Clicking a card opens its details dialog, which shown then waits for.
        card(code).performClick();
        return shown(LicenceDetailsDialogVIP.class);
    }

    @Test
    public void licenceListShowsTheTenantsCardsTranslated() throws Exception {
        open();
        // The stub's tenant holds three licences, one card each.
        assertEquals(3, grid().getChildCount());
        assertEquals("Nije aktivirana", text(card("PN000001"), R.id.tvStatus));
        assertEquals("Blagajna 1", text(card("PN000001"), R.id.tvCardLocation));
        // The messages button carries that licence's message count, here 1.
        assertEquals("Poruke (1)", text(card("PN000001"), R.id.btnMsgs));
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        open();
        card("PN000001").findViewById(R.id.tvTitle).performClick();
        CommonDialog d = shown(CommonDialog.class);
        ((EditText) d.findViewById(R.id.editText)).setText("Kasa $");
        // The card label changes only after the stub's reply, so it is awaited rather than
        // asserted at once.
        d.findViewById(R.id.btnOK).performClick();
        waitFor(() -> "Kasa $".equals(text(card("PN000001"), R.id.tvCardLocation)));
        card("PN000001").findViewById(R.id.tvTitle).performClick(); // "$" is no group reference
        // Reopening the dialog shows the saved name at the end of its description.
        assertTrue(text(shown(CommonDialog.class), R.id.labelDescription).endsWith("Kasa $"));
    }

    @Test
    public void activateFromCardIsRefusedAndShown() throws Exception {
        open();
        // The card's left button asks for confirmation first; OK sends the activation.
        card("PN000001").findViewById(R.id.buttonLeft).performClick();
        shown(CommonDialog.class).findViewById(R.id.btnOK).performClick();
        waitFor(() -> "Aktivacija odbijena".equals(text(card("PN000001"), R.id.tvSubtitle)));
        // After the refusal the stub still holds the licence in state NEW.
        assertEquals("NEW", server.licence("PN000001").getString("status"));
    }

    @Test
    public void takeoverIsRefused() throws Exception {
        // Called without a device UUID; the final assertion expects the licence to stay with OTHER
        // after the refused takeover.
        server.setLicenceActive("PN000002");
        open();
        LicenceDetailsDialogVIP d = details("PN000002");
        d.findViewById(R.id.btnTakeover).performClick();
        waitFor(() -> text(d, R.id.txtTakeover).contains(REFUSED));
        assertEquals(OTHER, server.licence("PN000002").getString("uuid"));
    }

    @Test
    public void renewRecordsAnUnpaidOrder() throws Exception {
        open();
        LicenceDetailsDialogVIP d = details("PY000003");
        d.findViewById(R.id.btnRenew).performClick();
        // The renew line's text changes only once the stub has answered, hence the wait.
        waitFor(() -> text(d, R.id.txtRenew).contains("čeka uplatu"));
        JSONObject order = server.orders().get(0);
        assertEquals("PY000003", order.getString("item"));
        assertFalse(order.getBoolean("paid"));
        // Renewal records an unpaid order for this licence, and the stub now holds the licence in
        // SUSPEND.
        assertEquals("SUSPEND", server.licence("PY000003").getString("status"));
        assertFalse(d.findViewById(R.id.btnRenew).performClick()); // greyed while the order waits
        // Still one order, so the second click created none.
        assertEquals(1, server.orders().size());
    }

    @Test
    public void sleepThenWakeIsRefused() throws Exception {
        // Made active on this device before the list loads.
        server.setLicenceActive("PN000001", DEVICE);
        open();
        LicenceDetailsDialogVIP d = details("PN000001");
        d.findViewById(R.id.btnSleep).performClick();
        waitFor(() -> "Uspavana".equals(text(card("PN000001"), R.id.tvStatus)));
        // Once the licence is asleep, the same dialog shows the activate section, so waking is
        // tried without reopening.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layActivate).getVisibility());
        d.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> text(d, R.id.txtActivate).contains(REFUSED));
        // After the refused wake the stub still holds the licence asleep.
        assertEquals("SLEEP", server.licence("PN000001").getString("status"));
    }

    @Test
    public void resetMakesTheLicenceNewAgain() throws Exception {
        // Set before open(); stop() puts it back.
        FreshApSettings.hideDevStuff = false;
        server.setLicenceActive("PN000001", DEVICE);
        open();
        details("PN000001").findViewById(R.id.btnResetOK).performClick();
        waitFor(() -> "Nije aktivirana".equals(text(card("PN000001"), R.id.tvStatus)));
        // After the reset the stub's licence no longer names this device.
        assertEquals("", server.licence("PN000001").getString("uuid"));
    }

    @Test
    public void deleteRemovesTheCard() throws Exception {
        open();
        details("PN000001").findViewById(R.id.btnDelete).performClick();
        // Three cards before the delete, two after its reply.
        waitFor(() -> grid().getChildCount() == 2);
        assertNull(card("PN000001"));
    }

    @Test
    public void unreachableServerOnOpeningAnActiveLicenceShowsTheBanner() throws Exception {
        server.setLicenceActive("PN000001", DEVICE);
        open();
        // Redirected after open(), so the list still loads and only the card click meets the
        // closed port.
        serverUnreachable();
        card("PN000001").performClick();
        TextView banner = sw.findViewById(R.id.app_store_error);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The failure appears as the banner, and no details dialog is opened.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LicenceDetailsDialogVIP));
    }

    @Test
    public void messagesOfALicenceAreShown() throws Exception {
        open();
        card("PN000001").findViewById(R.id.btnMsgs).performClick();
        LicenceMsgDialog d = shown(LicenceMsgDialog.class);
        ViewGroup content = d.findViewById(R.id.content);
        // The first child of the content area holds the first message.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("Dobrodošli"));
        assertEquals("Zatvori", text(d, R.id.btnDialogClose));
    }

    @Test
    public void installDownloadsTheLicensedAppsAndStartsTheInstaller() throws Exception {
        server.setLicenceActive("PN000001", DEVICE);
        open();
        while (shadowOf(sw).getNextStartedActivity() != null) ; // the start's permission request
        card("PN000001").findViewById(R.id.buttonRight).performClick();
        shown(InstallUpdateDetailsDialogVIP.class).findViewById(R.id.btnInstall).performClick();
        // peek waits without taking the intent off the queue; each getNextStartedActivity below
        // consumes one.
        waitFor(() -> shadowOf(sw).peekNextStartedActivity() != null);
        Intent last = shadowOf(sw).getNextStartedActivity(); // Robolectric hands back the newest first
        // Two installer starts are expected, pos.apk and then hrlocale.apk on the queue; the first
        // is also checked for the app's FileProvider authority.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, last.getAction());
        assertEquals("com.norvivo.freshap.fileprovider", last.getData().getAuthority());
        assertTrue(last.getData().getPath().endsWith("pos.apk"));
        assertTrue(shadowOf(sw).getNextStartedActivity().getData().getPath().endsWith("hrlocale.apk"));
    }

    @Test
    public void settingsFormIsShownAndSaved() throws Exception {
        open();
        sw.findViewById(R.id.btnNewSettings).performClick();
        ViewGroup form = sw.findViewById(R.id.scrollCommon);
        // Form fields carry their key as a view tag, which is how the email field is found once
        // the form has arrived.
        waitFor(() -> form.findViewWithTag("email") != null);
        ((EditText) form.findViewWithTag("email")).setText("kasa@ribarnica.example");
        // The save button is found by its label through a recursive search.
        button(form, "Sačuvaj").performClick();
        // Waits until the stub's tenant settings hold the new address, which shows the save
        // reached the server.
        waitFor(() -> "kasa@ribarnica.example".equals(settings().optString("email")));
    }

    @Test
    public void settingsRefusedByTheServerShowTheBanner() throws Exception {
        open();
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs_Fiskal1UpdateChecker", Context.MODE_MULTI_PROCESS)
            .edit().putString("UUID", OTHER).commit(); // a device no tenant has signed in: the reply has no form
        // Because the UUID changes only after open(), only the settings request goes out as the
        // other device.
        sw.findViewById(R.id.btnNewSettings).performClick();
        TextView banner = sw.findViewById(R.id.app_store_error);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsWithTheServerUnreachableShowTheNetworkError() throws Exception {
        open();
        serverUnreachable();
        sw.findViewById(R.id.btnNewSettings).performClick();
        TextView banner = sw.findViewById(R.id.app_store_error);
        CountDownLatch requestDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(requestDone::countDown); // queued behind the settings request
        // await blocks until that task has run, so the failed request is finished before the
        // banner is polled, however long the connection attempt takes.
        requestDone.await();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The banner text is passed as the message, so a failure shows what the banner said.
        assertTrue(banner.getText().toString(), banner.getText().toString().contains("Network error: IOException"));
    }

    /** Points the app at a port that nothing listens on. */
    static void serverUnreachable() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes when the block ends, so
        // nothing listens on that port afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(F1URLConnection.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    JSONObject settings() {
        // getJSONObject throws a checked JSONException; wrapping it in an AssertionError lets
        // waitFor's BooleanSupplier call this method.
        try {
            return server.tenant("ana").getJSONObject("settings");
        } catch (Exception x) {
            throw new AssertionError(x);
        }
    }

    static Button button(View v, String label) {
        // contentEquals compares the label with the button's CharSequence text without turning it
        // into a String first.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), label);
                // Depth-first search: the first matching button wins, and null means none was
                // found.
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void cartListAndBuyRecordsAnUnpaidOrder() throws Exception {
        // Cleared so that the cart button is reachable; stop() restores it.
        FreshApSettings.hideTrgovina = false;
        open();
        sw.findViewById(R.id.btnNewCart).performClick();
        // Two children alone would not tell carts from licences, so the first child must also hold
        // a cart title.
        waitFor(() -> grid().getChildCount() == 2 && grid().getChildAt(0).findViewById(R.id.cartTitle) != null);
        grid().getChildAt(0).performClick();
        CartDetailsDialogVIP d = shown(CartDetailsDialogVIP.class);
        d.findViewById(R.id.btnBuy).performClick();
        // A completed purchase closes the dialog; the order is then read from the stub.
        waitFor(() -> !d.isShowing());
        JSONObject order = server.orders().get(0);
        assertEquals("C1", order.getString("item"));
        assertFalse(order.getBoolean("paid"));
    }

    @Test
    public void devSeedingReplacesTheList() throws Exception {
        FreshApSettings.hideDevStuff = false;
        open();
        View seed = sw.findViewById(R.id.btnClearAllLicAddNEW);
        // With the dev flag cleared the seeding button is visible.
        assertEquals(View.VISIBLE, seed.getVisibility());
        seed.performClick();
        // Seeding replaces the three cards with a single new licence.
        waitFor(() -> grid().getChildCount() == 1);
        assertEquals("Nije aktivirana", text(grid().getChildAt(0), R.id.tvStatus));
    }

    @Test
    public void languageChangeRelabelsTheStore() throws Exception {
        open();
        shadowOf(sw).clickMenuItem(R.id.lang_en);
        // Runs anything the language change posted to the main looper before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", ((TextView) sw.findViewById(R.id.tvNewSettings)).getText().toString());
        // Cards already shown are relabelled too, not only the fixed screen text.
        assertEquals("Not activated", text(card("PN000001"), R.id.tvStatus));
    }
}
