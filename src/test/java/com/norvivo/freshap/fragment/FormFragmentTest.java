/*
 * Drives SetupWizard's sign-in screens end to end against a local server started per test, reading
 * views by their tags and the server's stored tenants and devices to check what each action sent.
 * start() builds the activity and blocks until the login form exists, so every helper that reads
 * views (view, field, title, shown) needs start() to have run first. Sign-in, registration and
 * company lookup get their answers asynchronously, so each test polls with AppTestSupport.waitFor
 * instead of asserting right after a click. The server is stopped after every test.
 */
package com.norvivo.freshap.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivo.freshap.AppTestSupport;
import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.Lang;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;
import com.norvivo.freshap.stubs.FreshApServerStub;
import com.norvivo.freshap.stubs.LegacyUpdaterStub;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in jobs, each through FormFragment as SetupWizard shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    FreshApServerStub server;
    Application app;
    /**
     * Set by start(), or set directly in the failed-request test, and read by every view helper.
     */
    SetupWizard sw;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    /** Starts the launcher screen and waits for the login form. */
    void start() throws Exception {
        sw = Robolectric.setupActivity(SetupWizard.class);
        // The form is built only after the server answers, so field lookups return null until
        // then; waiting here keeps later helpers from hitting a null view.
        AppTestSupport.waitFor(() -> field("username") != null);
    }

    View view(String name) {
        // Searches the whole decor view by tag, so it reaches whichever fragment currently fills
        // the container; it returns null when no view carries the tag.
        return sw.getWindow().getDecorView().findViewWithTag(name);
    }

    EditText field(String name) {
        return (EditText) view(name);
    }

    Fragment shown() {
        // The fragment now in the wizard's container; tests compare its type to tell the login
        // form from the store.
        return sw.getSupportFragmentManager().findFragmentById(R.id.setup_wizard_fragment);
    }

    TextView title() {
        return sw.findViewById(R.id.tvFormTitle);
    }

    void signIn(String password) {
        field("username").setText("ana");
        field("password").setText(password);
        // The click only starts the request, so callers wait for the resulting screen or error.
        view("login").performClick();
    }

    void openRegisterForm() throws Exception {
        view("register").performClick();
        // The register form is recognised by its oib field, which the login form lacks.
        AppTestSupport.waitFor(() -> field("oib") != null);
    }

    @Test
    public void signInOpensTheStore() throws Exception {
        // as on a device, the legacy updater has answered before the login form is built
        AppTestSupport.waitFor(() -> LegacyUpdaterStub.current.uuid.equals(FreshApApplication.legacyUUID));
        start();
        signIn("test1234");
        AppTestSupport.waitFor(() -> shown() instanceof AppStoreFragment);
        // Sign-in is expected to bind this device's UUID to the tenant on the server, so the
        // tenant's uuids list must contain it.
        assertTrue(server.tenant("ana").getJSONArray("uuids").toString()
                .contains(FreshApApplication.getUUID(app)));
        // the form's hwData action sent the UUID the legacy updater handed over
        assertEquals(LegacyUpdaterStub.current.uuid, server.device(FreshApApplication.getUUID(app))
                .getJSONObject("legacy_uuid").getString("legacy_uuid"));
    }

    @Test
    public void wrongPasswordShowsTheErrorForm() throws Exception {
        start();
        signIn("wrong");
        // A red title marks the error state; waiting on the colour covers the asynchronous answer.
        AppTestSupport.waitFor(() -> title().getCurrentTextColor() == Color.RED);
        assertEquals("Pogrešno korisničko ime ili lozinka", title().getText().toString());
        // A failed sign-in keeps the form in place rather than moving on.
        assertTrue(shown() instanceof FormFragment);
        assertEquals("Pogrešno korisničko ime ili lozinka", field("password").getError().toString());
    }

    @Test
    public void registerOpensTheStore() throws Exception {
        start();
        openRegisterForm();
        // Each row is a field tag followed by the text typed into it.
        String[][] values = {{"oib", "98765432100"}, {"company_name", "Cvjećarnica Lana"}, {"address", "Riva"},
                {"house_nr", "1"}, {"city", "Zadar"}, {"zip", "23000"}, {"username", "novi"},
                {"mobile", "0981112223"}, {"password", "lozinka1"}, {"passwordConfirm", "lozinka1"}};
        for (String[] v : values) field(v[0]).setText(v[1]);
        view("registerLogin").performClick();
        AppTestSupport.waitFor(() -> shown() instanceof AppStoreFragment);
        // The new tenant is found by its username and holds the company data from the form.
        assertEquals("Cvjećarnica Lana", server.tenant("novi").getJSONObject("company").getString("company_name"));
        // The same tenant is also reachable by the mobile number, and it already carries this
        // device's UUID.
        assertTrue(server.tenant("0981112223").getJSONArray("uuids").toString()
                .contains(FreshApApplication.getUUID(app)));
    }

    @Test
    public void newPasswordIsSentForAKnownMobileOnly() throws Exception {
        start();
        assertEquals(app.getString(R.string.NEW_PASSWORD_DESCRIPTION_OK), askNewPassword("0911234567"));
        // The server records a new password only for the account that owns the known mobile.
        assertTrue(server.newPassword("ana") != null);
        // A second request works because askNewPassword closed the previous answer dialog.
        assertEquals(app.getString(R.string.NEW_PASSWORD_DESCRIPTION_ERROR), askNewPassword("0900000000"));
    }

    /** Opens the forgotten-password dialog, sends the mobile and returns the answer dialog's text. */
    String askNewPassword(String mobile) throws Exception {
        view("newPass").performClick();
        // The latest dialog at this point is the ask dialog that the click just opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText(mobile);
        ask.findViewById(R.id.btnOK).performClick();
        // The answer comes as a new dialog, so the test waits until the latest dialog is no longer
        // the ask dialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        Dialog answer = ShadowDialog.getLatestDialog();
        String text = ((TextView) answer.findViewById(R.id.labelDescription)).getText().toString();
        // Closing the answer leaves no dialog open before the next request.
        answer.findViewById(R.id.btnOK).performClick();
        return text;
    }

    @Test
    public void companyLookupByOibFillsTheCompanyFields() throws Exception {
        start();
        openRegisterForm();
        // Typing the oib alone starts the lookup; no button is clicked.
        field("oib").setText("55555555555");
        AppTestSupport.waitFor(() -> field("company_name").length() > 0);
        assertEquals("Cvjećarnica Lana", field("company_name").getText().toString());
        assertEquals("Korzo", field("address").getText().toString());
        assertEquals("Rijeka", field("city").getText().toString());
        assertEquals("51000", field("zip").getText().toString());
    }

    @Test
    public void languageChangeFromTheMenu() throws Exception {
        start();
        // The field's label is the first child of the field's parent group.
        TextView usernameLabel = (TextView) ((ViewGroup) field("username").getParent()).getChildAt(0);
        assertEquals("Korisničko ime", usernameLabel.getText().toString());

        shadowOf(sw).clickMenuItem(R.id.lang_en);

        assertEquals("en", new Lang(app).get());
        Menu menu = AppTestSupport.actionBarMenu(sw.getWindow().getDecorView());
        MenuItem language = menu.findItem(R.id.action_language);
        assertEquals("English", language.getTitle().toString());
        assertEquals(R.drawable.flag_gb, shadowOf(language.getIcon()).getCreatedFromResId());
        // The label captured before the switch now reads English, so the language change updates
        // the existing views in place.
        assertEquals("Username", usernameLabel.getText().toString());
        assertEquals("Sign in", ((TextView) view("login")).getText().toString());
    }

    @Test
    public void logoutFromTheMenuEndsTheStoreSession() throws Exception {
        start();
        signIn("test1234");
        AppTestSupport.waitFor(() -> shown() instanceof AppStoreFragment);

        shadowOf(sw).clickMenuItem(R.id.action_logout);

        // Logout finishes the activity and clears the stored store to an empty string.
        assertTrue(sw.isFinishing());
        assertEquals("", app.getSharedPreferences("store.pref", 0).getString("store", null));
        // A fresh wizard then starts at the login form again.
        start();
        assertTrue(shown() instanceof FormFragment);
    }

    @Test
    public void failedRequestShowsTheErrorBanner() throws Exception {
        // Port 0 gives a free port; the socket closes at the end of the try block, so nothing
        // listens there and connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("freshap.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Built directly, not through start(), because the login form never arrives when the
        // server can't be reached.
        sw = Robolectric.setupActivity(SetupWizard.class);
        TextView banner = sw.findViewById(R.id.errorTextx);
        AppTestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(banner.getText().toString().contains("Network error"));
        // The banner starts with the network error detail and ends with the app's communication
        // error text.
        assertTrue(banner.getText().toString().endsWith(app.getString(R.string.ERROR_COMMUNICATION)));
    }
}
