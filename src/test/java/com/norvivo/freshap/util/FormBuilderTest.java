/*
 * Checks FormBuilder's form rules directly on a LinearLayout built from a JSON element list and a
 * message dictionary. Each test rebuilds the form in buildForm, and then isValid and
 * languageChange act on the singleton's most recently built form with no form argument. The last
 * test reads the JSON that ResponseBuilder produces from the same views.
 */
package com.norvivo.freshap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.sydaria.freshap.server.security.SecurityUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form rules sign-in and register rest on: field validation and the data sent. */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderTest {

    /**
     * Validation messages keyed by language code; the errors asserted first match the mn entries,
     * and languageChange("en") switches them to the en entries.
     */
    private static final String DICTIONARY = "{\"LOC\":{},\"VERIFY\":{"
            + "\"FIELD_EMPTY\":{\"mn\":\"Obavezno polje\",\"en\":\"Required\"},"
            + "\"FIELD_WRONG_VALUE\":{\"mn\":\"Pogrešna vrijednost\",\"en\":\"Wrong value\"},"
            + "\"NOT_THE_SAME_PASSWORDS\":{\"mn\":\"Lozinke nisu iste\",\"en\":\"Passwords differ\"}}}";

    private LinearLayout form;

    @Before
    public void buildForm() throws Exception {
        // A new container for each test, so no views carry over between tests.
        form = new LinearLayout(RuntimeEnvironment.getApplication());
        JSONArray elements = new JSONArray("["
                + text("oib", "number", "[0-9]{11}", true)
                + "," + text("email", "textemailaddress", ".+@.+", false)
                + "," + text("password", "password", ".+", true)
                + "," + text("passwordConfirm", "password", ".+", true)
                + ",{\"type\":\"date\",\"name\":\"founded\",\"title\":\"FOUNDED\"}"
                // a required field that its checkbox, unchecked, keeps disabled
                + ",{\"checkbox_state_for_textbox\":[{\"name\":\"hasBranch\"},{\"title\":\"branch\","
                + "\"entryType\":\"text\",\"regexp\":\".+\",\"required\":true,\"enabled\":false}]}]");
        FormBuilder.getInstance().constructForm(RuntimeEnvironment.getApplication(),
                elements, new JSONObject(DICTIONARY), form, (action, data) -> { });
    }

    /**
     * The regexp goes into the JSON unescaped, which works only because these patterns contain no
     * quotes or backslashes.
     */
    private static String text(String name, String entryType, String regexp, boolean required) {
        return "{\"type\":\"text\",\"name\":\"" + name + "\",\"title\":\"" + name
                + "\",\"entryType\":\"" + entryType + "\",\"regexp\":\"" + regexp
                + "\",\"required\":" + required + ",\"requestFocus\":false}";
    }

    /**
     * Finds a field by its tag, which the builder sets from the element name.
     */
    private EditText field(String name) {
        return (EditText) form.findViewWithTag(name);
    }

    @Test
    public void fieldsAreCheckedAgainstRegexpAndRequired() {
        field("oib").setText("1234567890a");
        field("password").setText("");
        field("passwordConfirm").setText("x");

        assertFalse(FormBuilder.getInstance().isValid());
        assertEquals("Pogrešna vrijednost", field("oib").getError().toString());
        assertEquals("Obavezno polje", field("password").getError().toString());
        // An optional field left empty passes even though its pattern needs text.
        assertNull("an empty optional field passes", field("email").getError());

        field("oib").setText("12345678901");
        field("password").setText("x");
        // Valid although the required branch field is empty, because it is disabled;
        // passwordConfirm "x" matches password "x".
        assertTrue(FormBuilder.getInstance().isValid());
    }

    @Test
    public void differentPasswordsKeepTheirErrorAcrossLanguageChange() {
        field("oib").setText("12345678901");
        field("password").setText("secret1");
        field("passwordConfirm").setText("secret2");

        // Both fields pass their patterns, so the only failure is the mismatch, reported on the
        // confirm field.
        assertFalse(FormBuilder.getInstance().isValid());
        assertEquals("Lozinke nisu iste", field("passwordConfirm").getError().toString());

        // Switching to en rewrites the existing error rather than clearing it.
        FormBuilder.getInstance().languageChange("en");
        assertEquals("Passwords differ", field("passwordConfirm").getError().toString());
    }

    @Test
    public void responseSendsDateAsDayMonthYearAndPasswordAsHash() throws Exception {
        field("password").setText("secret");
        ((DatePicker) form.findViewWithTag("founded")).updateDate(2024, 3, 15);
        // Text that fails the oib pattern is still sent, because building the response does not
        // validate.
        field("oib").setText("Riva 1\nZadar");
        // Even with the input type changed to a web email variant, the field is still sent as a
        // plain string.
        field("email").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        field("email").setText("ana@example.hr");

        // ResponseBuilder reads every tagged view in the form into one JSON object; the map is
        // passed in empty.
        String raw = ResponseBuilder.buildResponse(form, new HashMap<>());
        JSONObject sent = new JSONObject(raw);

        // DatePicker months count from 0, so month index 3 is sent as 4, written day.month.year
        // without leading zeros.
        assertEquals("15.4.2024", sent.getString("founded"));
        assertEquals(SecurityUtil.getPasswordHash("secret"), sent.getString("password"));
        // JSON escapes the line break, so the raw text holds none, while the parsed value keeps
        // it.
        assertFalse("a line break is escaped", raw.contains("\n"));
        assertEquals("Riva 1\nZadar", sent.getString("oib"));
        assertEquals("ana@example.hr", sent.getString("email"));
    }
}
