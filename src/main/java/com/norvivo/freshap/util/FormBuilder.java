/*
 * Builds an Android form from a JSON array of element descriptions, localizes its labels and error
 * messages from a JSON dictionary through JsonPath, checks the entered values, and gathers them
 * back into JSON. A single shared instance keeps registries that constructForm fills while
 * building views: text fields, required checkboxes, spinners and dictionary-bound views.
 * languageChange walks those registries to re-translate text, isValid runs the field, spinner and
 * checkbox checks against them, and getJSON reads their current values and replaces password
 * entries with hashes. constructForm must run first, because it creates the registries the other
 * methods read.
 */
package com.norvivo.freshap.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.ElementType;
import com.norvivo.freshap.Lang;
import com.norvivo.freshap.R;
import com.norvivo.freshap.ViewField;
import com.norvivo.freshap.fieldhandler.FieldHandler;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.sydaria.freshap.server.security.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormBuilder {

	/**
	 * Re-translates the built form to language code lc: titles and links registered in dictList
	 * get their text again, and each text field's stored error key is looked up again under
	 * VERIFY. The double spinner, if one was built, is told the new code.
	 */
	public void languageChange(String lc) {

		// The code is stored before the null checks, so later getDict calls use it even when this
		// method returns early.
		lang = lc;
		Log.e(TAG, "languageChange code: " + lc);
		
		boolean isNull = false;
		
		if (null == dictionary) {
			Log.e(TAG, "null == dictionary");
			isNull = true;
		}
		if (null == dictList) {
			Log.e(TAG, "null == dictList");
			isNull = true;
		}
		
		// Both are null until constructForm has run and been given a dictionary; nothing is
		// re-translated then.
		if(isNull)
			return;
		
		try {
			Log.e(TAG, "languageChange dictionary: " + dictionary.toString(2));
		} catch (Exception e) {
			ACRAhandle.printStackTrace(e);
		}

		for (MyElement el : dictList) {
			Log.e(TAG, "languageChange el.id: " + el.id + " el.idError: "
					+ el.idError);

			// Entries created for text fields and link-only labels carry a null id and keep their
			// current text here.
			if (el.id != null)
				el.tv.setText(getDict(el.id));

			// Handled after the id, so a label registered both with a title and with a link ends
			// up showing the link text.
			if (el.idHTML != null) {
				setLink(el.tv,el.idHTML);
			}
		}

		for (ViewField viewField : viewFields) {
			Log.e(TAG, "languageChange viewField.id: " + viewField.getId()
					+ " viewField.idError: " + viewField.getError());
			
			String msg = null;

			// A field with no stored error key gets a null message, which clears any error shown
			// on its EditText.
			if (viewField.getError() != null)
				msg = getDictVerify(viewField.getError());

			EditText edit = viewField.getEditText();
			if (edit != null) {
				edit.setError(msg);
			}
		}

		if (null != mySpinnerDouble) {
			mySpinnerDouble.setLanguage(lc);
		}

	}

	/**
	 * Key names of the form JSON. constructForm and handleElement read TAG_ELEMENTS and TAG_ERROR,
	 * together with the private element keys below.
	 */
	public static final String TAG_FORM = "form";
	public static final String TAG_PACKAGE_NAME = "name";
	public static final String TAG_APK = "apk";
	public static final String TAG_VERSION = "version";
	public static final String TAG_BACK_BUTTON = "backRequired";
	public static final String TAG_ACTION = "action";
	public static final String TAG_INFO = "info";
	public static final String TAG_SUBJECT = "subject";
	public static final String TAG_DESC = "desc";
	public static final String TAG_ORDER = "ord";
	public static final String TAG_EXPIRES = "expires";
	public static final String TAG_DICTIONARY = "dictionary";
	public static final String TAG_SYSTEMS = "systems";
	public static final String TAG_BREADCRUMBS = "breadcrumbs";
	public static final String TAG_DOWNLOADKEY = "download_key";
	public static final String TAG_CURRENT = "current";
	public static final String TAG_IS_ERROR = "isError";
	public static final String TAG_ELEMENTS = "elements";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_ERROR = "error";
	public static final String TAG_NO_CONN = "no_conn";
	public static final String TAG_DEBUG_STRING = "debugstr";
	private static final String TAG_AUTOCOMPLETE = "autocomplete";
	private static final String TAG_OPTIONS = "options";
	private static final String TAG_NAME = "name";
	private static final String TAG_TYPE = "type";
	private static final String TAG_HANDLER = "handler";
	private static final String TAG_VALUE = "value";
	private static final String TAG_ENTRY_TYPE = "entryType";
	private static final String TAG_REGEXP = "regexp";
	private static final String TAG_REQUIRED = "required";
	private static final String TAG_TITLE = "title";
	private static final String TAG_SUBTITLE = "subtitle";
	private static final String TAG_LINK = "link";
	private static final String TAG_ENABLED = "enabled";
	private static final String TAG_CHECKBOX_STATE_FOR_TEXTBOX = "checkbox_state_for_textbox";
	
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static FormBuilder instance;
	/**
	 * Only true in the shown code; it is one of the conditions for moving focus to a TEXT element
	 * when the form is built.
	 */
	private boolean canRequestFocus = true;
	/**
	 * Text fields that take part in validation and in getJSON. It is filled by inserting at index
	 * 0, so it runs in reverse form order.
	 */
	private ArrayList<ViewField> viewFields;
	/**
	 * CHECKBOX elements. checkTheBox tests the required ones.
	 */
	private ArrayList<ViewField> chcBoxList;
	/**
	 * Views with dictionary keys that languageChange re-translates, kept in the order they were
	 * registered.
	 */
	private ArrayList<MyElement> dictList;
	private boolean eulaFlag;
	/**
	 * Every spinner built by addSpinner, including both halves of a double dropdown. checkSpinners
	 * and getJSON read it.
	 */
	private ArrayList<Spinner> spinnerList;
	/**
	 * The most recently built CHECKBOX element; earlier ones stay reachable only through
	 * chcBoxList.
	 */
	private CheckBox eula;
	/**
	 * Set by setDoubleSpinner. When it is non-null, checkSpinners and getJSON take the
	 * business_type1 and business_type2 values from it instead of from the spinners' selected
	 * items.
	 */
	public static MySpinnerDouble mySpinnerDouble;

	/**
	 * Creates the instance on the first call and returns that same object on every call after it.
	 */
	public static FormBuilder getInstance() {
		if (instance == null) {
			instance = new FormBuilder();
		}
		return instance;
	}

    private FormBuilder() {
    }

    Configuration configuration = Configuration.defaultConfiguration();
    /**
     * The parsed form of dictionary that getDict and getDictVerify query. It stays null until
     * documentInit parses a dictionary.
     */
    DocumentContext document = null;

    /**
     * Parses the current dictionary for JsonPath reads. With no dictionary the previous document
     * is kept, and a parse failure is only reported.
     */
    void documentInit() {
		if (null == dictionary)
			return;
		if (dictionary.equals(""))
			return;
        try {
            document = JsonPath.using(configuration).parse(dictionary.toString());
        } catch (Exception e) {
            ACRAhandle.printStackTrace(e);
        }
    }

    /**
     * Sets the translated text and registers the view so languageChange can translate it again
     * later. dictList must already exist, so this is only usable during constructForm.
     */
    void setText(TextView v, String textKey, String textKeyError) {

        String t = getDict(textKey);

        v.setText(t);

        // to change text on language change
        dictList.add(new MyElement(v, textKey, textKeyError,null));
    }

    //------------------------------------------------------------------------/
	// JSON Dictionary
	//------------------------------------------------------------------------/

	JSONArray elements = null;
	/**
	 * Its LOC section holds element texts and its VERIFY section holds validation messages, each
	 * keyed by text key and then by language code.
	 */
	JSONObject dictionary = null;

	Context context = null;
	/**
	 * Replaced by the device language in constructForm and by languageChange.
	 */
	String lang = "mn";

	/**
	 * The TEXT element named "city", if the form has one.
	 */
	EditText editCity = null;
	
	/**
	 * Filled by checkPasswordTag while checkFields walks the fields, and cleared at the start of
	 * each checkFields run.
	 */
	String password = null;
	ViewField passwordView = null;

	String passwordConfirm = null;
	ViewField passwordConfirmView = null;
	
    /**
     * Returns the key itself when there is no dictionary, an empty string for a null or empty key,
     * and otherwise the LOC text for the current language.
     */
    String getDict(String key) {

		if (null == dictionary) {
			return key;
		}

		if (null == key) {
			return "";
		}
		if ("".equals(key)) {
			return "";
		}

		// For example, key "email" with lang "mn" gives the path $.LOC.email.mn.
		String path = "$.LOC." + key + "." + lang;

        try {
			Log.e(TAG, "getDict path: " + path);
            String value = document.read(path);
			Log.e(TAG, "getDict path: " + path + " value: " + value);
			return value;
        } catch (Exception e) {
        }

		// Any failed read ends here, such as a missing path or a document that was never parsed,
		// so the raw key is shown instead.
		return key;
	}

	
	/**
	 * Keys under the dictionary's VERIFY section, passed to getDictVerify.
	 */
	final String VERIFY_FIELD_EMPTY = "FIELD_EMPTY";
	final String VERIFY_FIELD_WRONG_VALUE = "FIELD_WRONG_VALUE";
	final String VERIFY_NOT_THE_SAME_PASSWORDS = "NOT_THE_SAME_PASSWORDS";
	final String VERIFY_ACCEPT_EULA = "ACCEPT_EULA";
	
	final String TAG = "### FormBuilder ### ";
	
	/**
	 * Works like getDict but reads the VERIFY section. For example, FIELD_EMPTY with lang "mn"
	 * reads $.VERIFY.FIELD_EMPTY.mn, and the key itself is returned when that read fails.
	 */
	String getDictVerify(String key) {

		if (null == dictionary) {
			return key;
		}

		if (null == key) {
			return "";
		}
		if ("".equals(key)) {
			return "";
		}

		String path = "$.VERIFY." + key + "." + lang;

		try {
			Log.e(TAG, "getDict path: " + path);
			String value = document.read(path);
			Log.e(TAG, "getDict path: " + path + " value: " + value);
			return value;
		} catch (Exception e) {
		}

		return key;
	}

	/**
	 * Clears rootLayout and builds one view group per element into it. Elements of type COLUMN are
	 * gathered into a shared columns container, and every other element goes straight into
	 * rootLayout through handleElement. JSON errors from required keys propagate to the caller.
	 */
	public void constructForm(final Context context, JSONArray elements,
			JSONObject dictionary, LinearLayout rootLayout,
			final CustomActionCallback customActionCallback) throws JSONException {

		this.context = context;
		this.elements = elements;
		this.dictionary = dictionary;
		// Set before documentInit and before any text is built, so the first lookups already use
		// the device language.
		lang = new Lang(this.context).get();
		
		documentInit();

		// New lists on each build, so the registries describe only the form built last.
		dictList = new ArrayList<MyElement>();
		spinnerList = new ArrayList<Spinner>();
		viewFields = new ArrayList<ViewField>();
		chcBoxList = new ArrayList<ViewField>();
		
    	Log.e(TAG, "constructForm elements: " + "TODO");
        
        Log.e(TAG, "constructForm elements:\n" + elements.toString(2));
        
        rootLayout.removeAllViews();
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		int i;

		// Holds the COLUMN elements side by side or stacked. A LinearLayout's default orientation
		// is horizontal, so only portrait mode stacks them.
		LinearLayout columnsLayout = new LinearLayout(context);
		columnsLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			columnsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		
		for (i = 0; i < elements.length(); ++i) {

			final JSONObject e = elements.getJSONObject(i);

			// An element without a type is treated as a checkbox-controlled text box.
			ElementType type = e.has(TAG_TYPE) ? ElementType.fromString(e
					.getString(TAG_TYPE))
					: ElementType.CHECKBOX_STATE_FOR_TEXTBOX;

			switch (type) {
			case COLUMN:
				JSONArray columnElements = e.getJSONArray(TAG_ELEMENTS);
				LinearLayout column = new LinearLayout(context);
				column.setOrientation(LinearLayout.VERTICAL);
				// In landscape each column gets width 0 and weight 1, so the columns share the row
				// equally, with a 40-pixel right margin on each.
				if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LayoutParams.WRAP_CONTENT, 1);
					params.setMargins(0, 0, 40, 0);
					column.setLayoutParams(params);
				}
				columnsLayout.addView(column);
				for (int j = 0; j < columnElements.length(); ++j) {
					handleElement(columnElements.getJSONObject(j), context,
							column, customActionCallback,0);
				}
				break;

			default:
				// Columns gathered so far are placed before this element, keeping them ahead of it
				// in rootLayout.
				addColumns(rootLayout, columnsLayout);
				handleElement(e, context, rootLayout, customActionCallback,0);
			}
		}
		// Adds columns collected after the last non-column element.
		addColumns(rootLayout, columnsLayout);
	}

	/**
	 * Adds the columns container to rootLayout only when it holds at least one column. Because the
	 * same container is reused, a later call finds it already attached; the catch branch then
	 * detaches it and appends it again, so it ends up after any elements added since.
	 */
	private void addColumns(LinearLayout rootLayout, LinearLayout columnsLayout) {
		if (columnsLayout.getChildCount() > 0) {
			// Make full width for form if columns exist
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout
					.getLayoutParams();
			// Columns force the form to full width.
			if (params.width != LinearLayout.LayoutParams.MATCH_PARENT) {
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				rootLayout.setLayoutParams(params);
			}

			try {
				rootLayout.addView(columnsLayout);
			} catch (IllegalStateException ex) {
				// already attached elsewhere: detach and add again
				((ViewGroup) columnsLayout.getParent())
						.removeView(columnsLayout);
				rootLayout.addView(columnsLayout);
			}
		}
	}

	/**
	 * Handles the Custom element, should fit in current rootLayout
	 * 
	 * @param e
	 * @param context
	 * @param rootLayout
	 * @param customActionCallback
	 * @param viewFieldIndex
	 * @throws JSONException
	 */
	private void handleElement(final JSONObject e, Context context,
			LinearLayout rootLayout,
			final CustomActionCallback customActionCallback, int viewFieldIndex)
			throws JSONException {

		// Builds one element: a vertical layout holding the title view and the control for the
		// element's type. The layout is appended to rootLayout at the end, except for
		// DOUBLEDROPDOWN, which adds its own layouts and returns early.
		Log.e("### FormBuilder ### ", "handleElement e:\n" + e.toString(2));

		String textKeyError = null;
		String textError = null;
		
		// The error key is translated through the LOC section here, while validation messages use
		// VERIFY.
		if (e.has(TAG_ERROR)) {
			textKeyError = e.getString(TAG_ERROR);
			textError = getDict(textKeyError);
		}

		String name = e.has(TAG_NAME) ? e.getString(TAG_NAME) : "";
		String textKey = e.has(TAG_TITLE) ? e.getString(TAG_TITLE) : "";
		ElementType type = e.has(TAG_TYPE) ? ElementType.fromString(e
				.getString(TAG_TYPE))
				: ElementType.CHECKBOX_STATE_FOR_TEXTBOX;

		// A malformed options or checkbox_state_for_textbox value is reported and treated as
		// absent.
		JSONArray options = null;
		try {
			if (e.has(TAG_OPTIONS)) {
				options = e.getJSONArray(TAG_OPTIONS);
			}
		} catch (Exception ex) {
			ACRAhandle.e(ex);
		}
		
		JSONArray editCheckbox = null;
		try {
			if (e.has(TAG_CHECKBOX_STATE_FOR_TEXTBOX)) {
				editCheckbox = e.getJSONArray(TAG_CHECKBOX_STATE_FOR_TEXTBOX);
			}
		} catch (Exception ex) {
			ACRAhandle.e(ex);
		}
		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView textView = new TextView(context);
		textView.setMinEms(6);
		// Every element gets a title view registered for language changes, even one with an empty
		// title key, which shows "".
		setText(textView, textKey,null);
		
		textView.setSingleLine(false);
		textView.setMaxLines(20);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1.0f;
		textView.setLayoutParams(layoutParams);
		
		// Button types keep the registered title view out of the layout.
		switch (type){
		case BUTTON:
		case DOUBLEBUTTON:
			break;
		default:
			layout.addView(textView);
			break;
		}

		switch (type) {
		case DROPDOWN:
			// Option titles become the visible entries and each option's "data" the matching
			// value, index by index.
			List<String> entries = new ArrayList<String>();
			final List<String> values = new ArrayList<String>();

			if (null != options) {
				for (int i = 0; i < options.length(); ++i) {
					JSONObject o = options.getJSONObject(i);
					entries.add(o.getString(TAG_TITLE));
					values.add(o.getString("data"));
				}
			}

			addSpinner(context, customActionCallback, e, name, entries, values,layout);
			break;
		// Two spinners in separate layouts, the first under the element's title view and the
		// second under its own title. The keys "title1" and "title2" come from appending the
		// digits to "title".
		case DOUBLEDROPDOWN:
			LinearLayout doubleSpinnerLayout = new LinearLayout(context);

			TextView textView2 = new TextView(context);
			LinearLayout.LayoutParams doubleSpinnerParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			doubleSpinnerParams.weight = 1.0f;
			doubleSpinnerLayout.setLayoutParams(doubleSpinnerParams);

			textView2.setLayoutParams(layoutParams);
			if (e.has(TAG_TITLE + 2)) {
				setText(textView2, e.getString(TAG_TITLE + 2),textKeyError);
			}
			textView2.setSingleLine(false);
			textView2.setMaxLines(20);
			doubleSpinnerLayout.addView(textView2);
			doubleSpinnerLayout.setOrientation(LinearLayout.VERTICAL);

			if (e.has(TAG_TITLE + 1)) {
				setText(textView, e.getString(TAG_TITLE + 1),textKeyError);
			}

			List<String> entries2 = new ArrayList<String>();

			// Spinner tags get the digits appended as well, so a name such as "business_type"
			// gives "business_type1" and "business_type2", the tags checkSpinners and getJSON look
			// for. Both spinners start with no entries.
			Spinner spinner1 = addSpinner(context, customActionCallback, e, name + 1, entries2,layout);
			Spinner spinner2 = addSpinner(context, customActionCallback, e, name + 2, entries2, doubleSpinnerLayout);
            
			// Both layouts are added here because of the early return below, which skips the
			// common rootLayout.addView at the end.
			rootLayout.addView(layout);

			setDoubleSpinner(e, spinner1, spinner2);

			rootLayout.addView(doubleSpinnerLayout);
			return;
		case CHECKBOX:
			// Each CHECKBOX element replaces eula. The name is kept only as the tag, parsed as
			// HTML.
			eula = new CheckBox(context);
			eulaFlag = true;
			eula.setTag(Html.fromHtml(name));
			
			eula.setMovementMethod(LinkMovementMethod.getInstance());
			
			layout.addView(eula);
			boolean boolCheckBox = e.has(TAG_REQUIRED) ? e.getBoolean(TAG_REQUIRED) : false;
			// The checkbox sits in the ViewField's text-view slot, which is where checkTheBox
			// casts it back from.
			chcBoxList.add(new ViewField(eula, null, boolCheckBox,null,name));
			break;
		case CHECKBOX_STATE_FOR_TEXTBOX:
			// Expects a two-item array: index 0 describes the checkbox through "name", and index 1
			// the text box through title, enabled, entryType, required and regexp. entryType,
			// required and regexp must be present or a JSONException is thrown.
			JSONObject checkbox = editCheckbox.getJSONObject(0);
			JSONObject textbox = editCheckbox.getJSONObject(1);
			
			final CheckBox cb = new CheckBox(context);
			cb.setText(Html.fromHtml(checkbox.get(TAG_NAME).toString()));
			cb.setTag(Html.fromHtml(checkbox.get(TAG_NAME).toString()));
			cb.setMovementMethod(LinkMovementMethod.getInstance());
			layout.addView(cb);
			
			final EditText changeEt = new EditText(context);
			// The text box title is the tag, so it becomes this field's key in getJSON and in the
			// password checks.
			changeEt.setTag(textbox.get(TAG_TITLE));
			changeEt.setWidth(400);
			
			if (textbox.has(TAG_ENABLED)) {
				changeEt.setEnabled(textbox.getBoolean(TAG_ENABLED));
			}
			
			// -1 means an unrecognized entryType, which keeps the EditText's default input type.
			int editTextFlags = -1;
			String entryType = textbox.getString(TAG_ENTRY_TYPE).toLowerCase();
			switch (entryType) {
				case "number":
					editTextFlags = InputType.TYPE_CLASS_NUMBER;
					break;
				case "text":
					editTextFlags = InputType.TYPE_CLASS_TEXT;
					break;
				case "texturi":
					editTextFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
					break;
				case "textemailaddress":
					editTextFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
					break;
				case "phone":
					editTextFlags = InputType.TYPE_CLASS_PHONE;
					break;
			}
			
			if (-1 != editTextFlags) {
				changeEt.setInputType(editTextFlags);
			}
			
			// viewFieldIndex is 0 at every shown call, so each field is inserted at the
			// front and viewFields ends up in reverse form order. Validation, focus requests and
			// getJSON all walk it in that order.
			viewFields.add(viewFieldIndex, new ViewField(textView, changeEt,
				textbox.getBoolean(TAG_REQUIRED), textbox.getString(TAG_REGEXP),name));
			layout.addView(changeEt);
			// Unchecking disables the field and clears its text; checkRegex accepts disabled
			// fields without a regex test.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
	            	CheckBox box = (CheckBox) v;
	                
	                if(box.isChecked()) {
	                	changeEt.setEnabled(true);
	                } else {
	                	changeEt.setEnabled(false);
	                	changeEt.setText("");
	                }
	            }
	        });
			break;
		case BUTTON:
			layout.addView(getButton(e, context, customActionCallback));
			break;
		case DOUBLEBUTTON:
			layout.addView(getDoubleButton(e, context, customActionCallback));
			break;
		case LABEL:
			setupLabel(e, layout, textView);
			break;
		case TEXT:
			// A free-text field tagged with its name. It is registered for validation, for getJSON
			// and, with a null id, in dictList.
			final EditText et = new EditText(context);

			et.setTag(name);
			
			et.setWidth(400);
			et.setPadding(5, 5, 5, 5);
			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editParams.setMargins(0, 0, 5, 9);
			et.setLayoutParams(editParams);
			// Pre-filled from "value", or left empty when that key is absent.
			et.setText(e.optString(TAG_VALUE, ""));

			dictList.add(new MyElement(et, null,textKeyError,null));
			
            if (name.equals("city")) {
				editCity = et;
			}

			if (e.has(TAG_ENABLED)) {
				et.setEnabled(e.getBoolean(TAG_ENABLED));
			}
			
			int flags = -1;
			String enT = e.optString(TAG_ENTRY_TYPE, "").toLowerCase();
			switch (enT) {
				case "number":
					flags = InputType.TYPE_CLASS_NUMBER;
					break;
				case "text":
					flags = InputType.TYPE_CLASS_TEXT;
					break;
				case "texturi":
					flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
					break;
				case "textemailaddress":
					flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
					break;
				case "phone":
					flags = InputType.TYPE_CLASS_PHONE;
					break;
				case "password":
					flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					break;
			}
			if (-1 != flags) {
				et.setInputType(flags);
			}

			// textError is null when the element has no error key, so this leaves the field
			// without an error.
			et.setError(textError);

			// The && stops early when an error is shown, so "requestFocus" only has to be present
			// in elements without one; otherwise getBoolean throws. The focus request runs 400 ms
			// later on the view's thread.
			if ((null == et.getError() && canRequestFocus && e
					.getBoolean("requestFocus")))
				et.postDelayed(new ErrorTask(et,null), 400);

			layout.addView(et);

			// The handler value names a class in the fieldhandler package, created by reflection
			// and given this field and the form layout. If it cannot be loaded or cast, the
			// failure is reported and the field is built without it.
			if (e.has(TAG_HANDLER))
				try {
					FieldHandler handler = (FieldHandler) Class.forName(
							"com.norvivo.freshap.fieldhandler."
									+ e.getString(TAG_HANDLER)).newInstance();
					handler.setField(et);
					handler.setForm(rootLayout);
				} catch (Exception ex) {
					ACRAhandle.e(ex);
				}

			// regexp and required are read strictly, so each TEXT element must carry both keys.
			String regexp = e.getString(TAG_REGEXP);
			if (e.has(TAG_AUTOCOMPLETE) && e.getBoolean(TAG_AUTOCOMPLETE)) {
				et.addTextChangedListener(new AutoCompleteListener(regexp,
						customActionCallback));
			}

			boolean required = e.getBoolean(TAG_REQUIRED);
			viewFields.add(viewFieldIndex, new ViewField(textView, et,
                required, regexp,name));

			break;
		case DATE:
			// DATE, NUMBER, PHONE and RADIOBUTTON controls are only tagged. They are not added to
			// viewFields, so validation and getJSON skip them.
			DatePicker dp = new DatePicker(context);
			dp.setCalendarViewShown(false);
			dp.setTag(name);
			layout.addView(dp);
			break;
		case NUMBER:
			EditText numberEt = new EditText(context);
			numberEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			numberEt.setTag(name);
			// NUMBER and PHONE elements must have a "value" key, since getString throws without
			// it.
			numberEt.setText(e.getString(TAG_VALUE));

			layout.addView(numberEt);
			break;
		case PHONE:
			EditText phoneEt = new EditText(context);
			phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneEt.setTag(name);
			phoneEt.setText(e.getString(TAG_VALUE));

			layout.addView(phoneEt);
			break;
		// Each radio button's tag is its option value. Without options, only the title is shown.
		case RADIOBUTTON:
			if (null != options) {
				RadioGroup rg = new RadioGroup(context);
				rg.setTag(name);
				for (int i = 0; i < options.length(); ++i) {
					RadioButton rb = new RadioButton(context);
					JSONObject o = options.getJSONObject(i);
					rb.setText(o.getString(TAG_TITLE));
					rb.setTag(o.get(TAG_VALUE));
					Log.d(FormBuilder.class.getSimpleName(),
							"rb.getTag()=" + rb.getTag());
					rg.addView(rb);
				}
				layout.addView(rg);
			}
			break;
		case ACTION:
			// Fires the action while the form is being built, not on user input. The element's
			// title layout is still added below.
			if (null != customActionCallback)
				customActionCallback.onCustomAction(e.getString(TAG_ACTION),
						e.getString("data"));
			break;
		default:
			// Reached for types that no case above handles.
			throw new IllegalArgumentException("No such type: " + type.getType());
		}
		rootLayout.addView(layout);
	}

	/**
	 * Builds a horizontal row from the btnLeft and btnRight objects, each made by getButton. Both
	 * share one params object: 10 pixels top margin and 20 pixels right margin.
	 */
	LinearLayout getDoubleButton(JSONObject e, Context context, final CustomActionCallback customActionCallback) {

		LinearLayout line = new LinearLayout(context);
		try {
			LinearLayout.LayoutParams firstButtonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			firstButtonParams.setMargins(0, 10, 20, 0);

			line.setOrientation(LinearLayout.HORIZONTAL);
			JSONObject btnLeft = e.getJSONObject("btnLeft");
			JSONObject btnRight = e.getJSONObject("btnRight");

			final Button b1 = getButton(btnLeft, context, customActionCallback);
			final Button b2 = getButton(btnRight, context, customActionCallback);
			
			b1.setLayoutParams(firstButtonParams);
			b2.setLayoutParams(firstButtonParams);
			
			line.addView(b1);
			line.addView(b2);

		} catch (Exception e1) {
		}

		// If either object is missing, the exception is dropped and the row is returned with
		// whatever buttons were added before it.
		return line;
	}

	/**
	 * Creates a red styled button whose text is the dictionary text for "value". It is tagged with
	 * "name", and a click sends "action" to the callback.
	 */
	Button getButton(JSONObject e, Context context, final CustomActionCallback customActionCallback) {

		final Button submitButton = new Button(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(0, 20, 0, 0);
		submitButton.setLayoutParams(buttonParams);

		String error = e.optString(TAG_ERROR, null);
		// Registered in dictList, so the button text follows language changes.
		setText(submitButton, e.optString(TAG_VALUE, ""), error);

		submitButton.setTag(e.optString(TAG_NAME, ""));

		final String action = e.optString(TAG_ACTION, "");

		submitButton.setBackgroundResource(R.drawable.button_selection_red);
		submitButton.setTextColor(Color.WHITE);
		submitButton.setAllCaps(false);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action string is passed as both arguments.
				customActionCallback.onCustomAction(action, action);
			}
		});
		return submitButton;
	}

	/**
	 * Label-specific styling on the already registered title view: it takes the row's spare width,
	 * "subtitle": true makes it bold at 20sp with 15-pixel vertical padding, and "link" replaces
	 * its text with a translated HTML link.
	 */
	private void setupLabel(final JSONObject e, LinearLayout layout,final TextView textView)
			throws JSONException {
		
		// Label
		LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) textView
				.getLayoutParams();
		labelParams.weight = 1.0f;
		textView.setLayoutParams(labelParams);

		// Subtitle
		if (e.has(TAG_SUBTITLE) && e.getBoolean(TAG_SUBTITLE)) {
			textView.setTypeface(null, Typeface.BOLD);
			textView.setTextSize(20);
			layout.setPadding(layout.getPaddingLeft(), 15,
					layout.getPaddingRight(), 15);
		}

		// Link
		if (e.has(TAG_LINK)) {

			String textLink = e.optString(TAG_LINK, "");
			setLink(textView,textLink);

			// Registered after the title entry, so on a language change the link text is set last
			// and stays visible.
			dictList.add(new MyElement(textView, null,null,textLink));
		}

	}
	
	/**
	 * Looks up the link key in LOC and renders the result as HTML with clickable, dark red links.
	 */
	void setLink(TextView tv, String link) {

		String linkText = getDict(link);
		
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(Html.fromHtml(linkText));
		tv.setLinkTextColor(Color.parseColor("#AA0000"));
		tv.setLinksClickable(true);
	}

	/**
	 * Builds a spinner backed by a ModularSpinnerAdapter over entries and values. The adapter also
	 * acts as the item-selected listener, and the spinner is tagged with name and registered in
	 * spinnerList before it is added to layout1.
	 */
	private Spinner addSpinner(Context context,
			final CustomActionCallback customActionCallback, JSONObject e,
			String name, List<String> entries, final List<String> values,LinearLayout layout1)
			throws JSONException {
		final Spinner spiner = new Spinner(context);
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spinnerParams.setMargins(0, 0, 0, 10);
		spiner.setLayoutParams(spinnerParams);

		final ModularSpinnerAdapter spinnerArrayAdapter = new ModularSpinnerAdapter(
				context, android.R.layout.simple_spinner_item, entries,
				values);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (e.has(TAG_ACTION)) {
			final String fAction = e.getString(TAG_ACTION);
			// With an "action" key, the adapter gets a task that sends the action and the selected
			// data to the callback.
			spinnerArrayAdapter.setCustomAction(new Runnable() {

				@Override
				public void run() {
					customActionCallback.onCustomAction(fAction,
							spinnerArrayAdapter.getSelectedData());
				}
			});
		}

		spiner.setAdapter(spinnerArrayAdapter);
		spiner.setOnItemSelectedListener(spinnerArrayAdapter);
		// "selected" is a position in entries, not a value.
		if (e.has("selected")) { // construct with default selected value
			int pos = e.getInt("selected");
			spiner.setSelection(pos);
		}
		
		spiner.setTag(name);
		spiner.setFocusable(true);

		spinnerList.add(spiner);
		layout1.addView(spiner);

		spiner.setBackgroundResource(R.drawable.spinner_background);

		// popup background can only be set from API 16 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			spiner.setPopupBackgroundResource(R.drawable.white_background);

		Log.e("SPINNER", name);

		return spiner;
	}

	/**
	 * Variant with an empty values list, used by the double dropdown.
	 */
	private Spinner addSpinner(Context context,
							   final CustomActionCallback customActionCallback, JSONObject e,
							   String name, List<String> entries,LinearLayout layout) throws JSONException {

		return addSpinner(context, customActionCallback, e, name, entries,new ArrayList<String>(),layout);
	}

	/**
	 * Sets a possibly null error on a view and focuses it. Posting it with a delay runs both steps
	 * after the delay instead of during the build.
	 */
	private class ErrorTask implements Runnable {

		private String error;
		private TextView view;
		
		public ErrorTask(TextView view,String error) {
			this.error = error;
			this.view = view;
		}
		
		@Override
		public void run() {
			view.setError(error);
			view.requestFocus();
		}

	}
	
	/**
	 * Return the live registries from the last constructForm, not copies. They are null before the
	 * first build.
	 */
	public ArrayList<ViewField> getViewFields() {
		return viewFields;
	}

	public ArrayList<ViewField> getChcBoxList() {
		return chcBoxList;
	}

	public ArrayList<Spinner> getSpinnerList() {
		return spinnerList;
	}

	/**
	 * Set to true once any CHECKBOX element is built.
	 */
	public boolean getEulaFlag() {
		return eulaFlag;
	}

	public CheckBox getEula() {
		return eula;
	}

	/**
	 * If the field's tag is "password" or "passwordConfirm", records its current text and view and
	 * returns true; any other tag returns false. The EditText and its tag must be non-null.
	 */
	boolean checkPasswordTag(ViewField viewField) {

		if (null == viewField) {
			return false;
		}

		String tag = viewField.getEditText().getTag().toString();
		String value = viewField.getEditText().getText().toString();

		if(tag.equals("passwordConfirm")) {
			passwordConfirm = value;
			passwordConfirmView = viewField;
			return true;
		} else if(tag.equals("password")) {
			password = value;
			passwordView = viewField;
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Linear search by ViewField id, which is the element's name. It returns the first match or
	 * null.
	 */
	ViewField findViewFieldById(String id) {
		for (ViewField viewField : viewFields) {
			if (id.equals(viewField.getId())) {
				return viewField;
			}
		}
		return null;
	}
	
	/**
	 * Stores an error key on the field, not a message; languageChange later translates it through
	 * VERIFY. An unknown id is only logged.
	 */
	void setViewFieldError(String id,String error) {
		ViewField viewField = findViewFieldById(id);
		if (null == viewField) {
			Log.e(TAG, "setViewFieldError NOK id: " + id + " error: " + error);
			return;
		}
		Log.e(TAG, "setViewFieldError OK id: " + id + " error: " + error);
		viewField.setError(error);
	}
	
	/**
	 * Returns true only when both password fields have now been seen in this checkFields run and
	 * their values differ. With a single pass over viewFields, that can happen only on whichever
	 * of the two comes second: password "abc" and confirm "abd" record one value on the first
	 * visit and fail on the second.
	 */
	boolean setPasswords(ViewField viewField) {

		if(!checkPasswordTag(viewField)) {
			return false;
		}
		
		if (null == passwordConfirm) {
			return false;		
		}
		
		if (null == password) {
			return false;
		}
		if(password.equals(passwordConfirm)) {
			return false;
		}
		
		String msg = null;
		
		msg = VERIFY_NOT_THE_SAME_PASSWORDS;
		
		// The key is stored on the confirm field so languageChange can re-translate it, and the
		// translated text is shown right away below.
		setViewFieldError("passwordConfirm",VERIFY_NOT_THE_SAME_PASSWORDS);
		
		msg = getDictVerify(msg);
		
		passwordConfirmView.getEditText().setError(msg);
		
		return true;
	}
	
	/**
	 * Only the spinners tagged business_type1 and business_type2 can fail: an empty selection
	 * makes the result false. Only business_type1 also gets focus and an error on its selected
	 * view.
	 */
	private boolean checkSpinners() {

		boolean valid = true;

		for (int i = 0; i < spinnerList.size(); i++) {

			Spinner spinner = spinnerList.get(i);
			String tag = (String) spinner.getTag();
			Object obj = spinner.getSelectedItem();
			
			String value = "";
			
			if (null == obj) {
				value = "";
			} else {
				value = obj.toString();
			}
			
			// With a double spinner, its stored main and sub items replace what the spinners
			// display.
			if(null != mySpinnerDouble) {
				if(tag.equals("business_type2"))
					value = mySpinnerDouble.getItemSub();

				if(tag.equals("business_type1"))
					value = mySpinnerDouble.getItemMain();		
			}
			
			if(null == value)
				value = "";
			
			if(tag.equals("business_type2") && value.equals("")) {
				valid = false;
			}
			
			if(tag.equals("business_type1") && value.equals("")) {
				valid = false;
				// Focusable-in-touch-mode is switched on just for the requestFocus call and then
				// switched off again.
				spinner.setFocusable(true);
				spinner.setFocusableInTouchMode(true);
				spinner.requestFocus();
				spinner.setFocusableInTouchMode(false);
				Log.e("checkSpinners", "spinner.requestFocus()");
				TextView errorText = (TextView)spinner.getSelectedView();
				if(errorText != null)
					errorText.setError(getDictVerify(VERIFY_FIELD_EMPTY));
			}
			
			Log.e("checkSpinners", tag + " :: " + value);
		}

		return valid;
	}
	
	/**
	 * Puts the fixed text "Message" on the field's EditText and focuses it, only when its tag
	 * equals tag.
	 */
	void setErrorForTag(ViewField viewField,String tag) {

		if(null == viewField) {
			return;
		}

		EditText editText = viewField.getEditText();

		if(null == editText) {
			return;
		}

		Object object = editText.getTag();

		if(null == object) {
			return;
		}
		
		String tagString = (String)object;

		if(!tagString.equals(tag)) {
			return;
		}

		final String errorText = "Message";

		editText.setError(errorText);
		editText.requestFocus();
	}

	/**
	 * Resets password tracking, then checks every field in viewFields order for a password
	 * mismatch, a missing required value and a regex mismatch.
	 */
	private boolean checkFields() {
		
        password = null;
		passwordView = null;

		passwordConfirm = null;
		passwordConfirmView = null;
		
		String vError;
		vError = null;
		
		// Clears stored error keys on both password fields, so a mismatch fixed since the last
		// check is not shown again by languageChange.
		setViewFieldError("password",vError);
		setViewFieldError("passwordConfirm",vError);

		boolean valid = true;

		// Every field is checked, so all field errors are shown at once; a field flagged empty
		// keeps that message, as its value is not checked.
		for (int i = 0; i < viewFields.size(); i++) {

			ViewField viewField = viewFields.get(i);

			// Clears the previous message shown on the EditText; each check below sets a new one
			// if it fails.
			viewField.getEditText().setError(null);

			fieldShow(viewField);
			
			if(setPasswords(viewField))
				valid = false;
			
			// The regex runs only when the required check passes.
			if(!checkRequired(viewField))
				valid = false;
			else if(!checkRegex(viewField))
				valid = false;
			
		}

		return valid;
	}

	/**
	 * Logs the field's tag, value, regex and required flag. Every ViewField in viewFields is
	 * assumed to have an EditText with a tag.
	 */
	void fieldShow(ViewField viewField) {
		
		String tag = viewField.getEditText().getTag().toString();
		String value = viewField.getEditText().getText().toString();
		String regex = viewField.getRegex();
		boolean isRequired = viewField.isRequired();

		// password values are not written to the log
		if (tag.equals("password") || tag.equals("passwordConfirm"))
			value = "***";

		Log.e("fieldShow", "tag: " + tag + " value: " + value + " regex: " + regex + " isRequired: " + isRequired);
	}

	/**
	 * Returns false and shows the translated FIELD_EMPTY message when a required, enabled field is
	 * empty.
	 */
	boolean checkRequired(ViewField viewField) {
		
		// A disabled field, e.g. one whose checkbox is unchecked, cannot be filled and passes.
		if (false == viewField.isRequired() || false == viewField.getEditText().isEnabled())
			return true;

		// Trimmed, so a value of only spaces counts as empty.
		String value = viewField.getEditText().getText().toString().trim();
		if (value.equalsIgnoreCase("")) {

			// Алдаа гарлаа
			viewField.getEditText().setError(getDictVerify(VERIFY_FIELD_EMPTY));
			
			return false;
		}

		return true;
	}

	/**
	 * Returns true for disabled fields and empty optional ones. Otherwise the whole value must
	 * match the field's regex, or FIELD_WRONG_VALUE is shown and the field requests focus.
	 */
	boolean checkRegex(ViewField viewField) {

		if(false == viewField.getEditText().isEnabled()) {
			return true;
		}

		String tag = viewField.getEditText().getTag().toString();
		String value = viewField.getEditText().getText().toString();
		String regex = viewField.getRegex();
		
		Log.e(TAG, "  tag: " + tag);
		// password values are not written to the log
		Log.e(TAG, "value: " + (tag.equals("password") || tag.equals("passwordConfirm") ? "***" : value));
		Log.e(TAG, "regex: " + regex);
		
		boolean isRequired = viewField.isRequired();

		// An empty optional field skips the regex; an empty required field is already flagged by
		// checkRequired.
		if(value.equals("") && false == isRequired) {
			return true;
		}
		
		// Pattern.matches needs the entire value to match: regex [0-9]{4} accepts "1234" but not
		// "12345".
		if (Pattern.matches(regex, value)) {
			
			// Боломжит утга байна
			return true;
		}

		// Алдаа гарлаа
		viewField.getEditText().setError(getDictVerify(VERIFY_FIELD_WRONG_VALUE));
		// Each failing field requests focus in turn, so the last request wins. With viewFields in
		// reverse form order, that is the failing field highest in the form.
		viewField.getEditText().requestFocus();

		return false;
	}

	/**
	 * Every required CHECKBOX element left unchecked gets the ACCEPT_EULA message and focus, and
	 * makes the result false.
	 */
	private boolean checkTheBox() {

		boolean valid = true;
		
		for (int i = 0; i < chcBoxList.size(); i++) {

			ViewField viewField = chcBoxList.get(i);

			Log.d("", "chc name: " + viewField.getTextView().getText());
			
			if(viewField.isRequired() && false == ((CheckBox)viewField.getTextView()).isChecked()) {
				viewField.getTextView().setError(getDictVerify(VERIFY_ACCEPT_EULA));
				viewField.getTextView().requestFocus();
				valid = false;
			}
		}

		return valid;
	}
	
	/**
	 * The && short-circuits, so spinners are checked only once all text fields pass, and
	 * checkboxes only once the spinners pass as well.
	 */
	public boolean isValid() {

		return checkFields() && checkSpinners() && checkTheBox();
	}


	/**
	 * Returns a new array with "empty" placed before the string items of src: ["a","b"] gives
	 * ["empty","a","b"].
	 */
	JSONArray addEmpty(JSONArray src) throws JSONException {
		
		JSONArray result = new JSONArray();

        result.put("empty");
 
        int i = 0;
        int len = src.length();
        
		while(i < len) {
			result.put(src.getString(i));
			i++;
		}

		return result;
	}

	/**
	 * Turns dropdown options into the list given to MySpinnerDouble. An {id:"empty",
	 * items:["empty"]} entry comes first, then one entry per option with its "data" as id and its
	 * "businessarray" items, each list starting with "empty". An option without businessarray
	 * throws.
	 */
	JSONArray getData(JSONArray src) throws JSONException {
		
		JSONArray result = new JSONArray();

		JSONArray emptyItems = new JSONArray();

		emptyItems.put("empty");

		JSONObject emptyEntry = new JSONObject();
		
		emptyEntry.put("id", "empty");
		emptyEntry.put("items", emptyItems);
		result.put(emptyEntry);
		
		int i = 0;
		int len = src.length();

		while(i < len) {

			JSONObject option = src.getJSONObject(i);

			JSONObject entry = new JSONObject();

			entry.put("id", option.optString("data", ""));

			entry.put("items", addEmpty(option.getJSONArray("businessarray")));
			
			result.put(entry);
			
			i++;
		}
		
		return result;
	}
	
	/**
	 * Creates the shared double spinner from the element's value1 and value2 preselections, its
	 * own "dictionary" object and its converted options. On a JSON error the failure is reported
	 * and any earlier mySpinnerDouble stays in place.
	 */
	void setDoubleSpinner(JSONObject e,Spinner spinner1,Spinner spinner2) {

		try {
			String lang = new Lang(this.context).get();

			String main = e.optString("value1", "");
			String sub = e.optString("value2", "");
			
			JSONObject dictionary = e.getJSONObject("dictionary");

			JSONArray data = e.getJSONArray("options");
			data = getData(data);
			
			mySpinnerDouble = new MySpinnerDouble(context, lang, main, sub, spinner1, spinner2, dictionary, data);
		
		} catch (JSONException ex) {
			ACRAhandle.printStackTrace(ex);
		}
	}

	/**
	 * Collects the current form values into a new object. EditText values are keyed by tag, then
	 * spinner values by tag, and finally both password entries are replaced by their hashes.
	 */
	public JSONObject getJSON() {
		
        JSONObject JSON = new JSONObject();

        for (ViewField viewField : getViewFields()) {
			EditText edt = viewField.getEditText();
            if (edt != null) {
                try {
					// A later field with the same tag overwrites an earlier one.
					JSON.put((String) edt.getTag(), edt.getText().toString());
				} catch (JSONException e) {
					ACRAhandle.e(e);
				}
            }
        }
		
		for (Spinner spinner : getSpinnerList()) {
			try {
                // Spinners without a tag or selection are left out of the result.
                if(null == spinner.getTag() || null == spinner.getSelectedItem())
                    continue;
				String value = (String)spinner.getTag();
				String sval = spinner.getSelectedItem().toString();
				
				if(null != mySpinnerDouble) {
					
					switch (value) {
						case "business_type1":
							sval = mySpinnerDouble.getItemMain();
							break;
						case "business_type2":
							sval = mySpinnerDouble.getItemSub();
							break;
					}
					
				}
				
				Log.e("SettingsDialog", value + " :: value: " + sval + " " + spinner.getSelectedItem().toString());
				// A spinner whose tag matches an earlier text field's tag overwrites that value.
				JSON.put(value, sval);
			} catch (JSONException e) {
				ACRAhandle.e(e);
			}
		}
		try {
			// When the key is missing or hashing fails, getPasswordHash returns null, and putting
			// null removes the key; a password value is therefore never sent unhashed.
			JSON.put("passwordConfirm", getPasswordHash(JSON, "passwordConfirm"));
		} catch (JSONException e) {
		}
		try {
			JSON.put("password", getPasswordHash(JSON, "password"));
		} catch (JSONException e) {
		}

		return JSON;
	}

	/**
	 * Returns the hash of the string under key, or null when the key is absent or SecurityUtil
	 * throws.
	 */
	String getPasswordHash(JSONObject JSON,String key) {

		try {
			String value = JSON.optString(key, null);
			if(null == value)
				return value;
			return SecurityUtil.getPasswordHash(value);
		} catch (Exception e) {
			return null;
		}
	}

}
