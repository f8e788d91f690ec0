/*
 * Holds one validated form field's widgets and rules, fixed at construction, plus a current error
 * that the validator sets and reads back.
 */
package com.norvivo.freshap;

import android.widget.EditText;
import android.widget.TextView;

/**
 * A form field FormBuilder validates: its label (or the CheckBox itself), its edit text, whether it
 * is required, the regex its value must match and the element name as id. The error is kept as a
 * VERIFY dictionary key, so it can be shown again in another language.
 */
public class ViewField {

	private TextView textView;
	private EditText editText;
	private boolean required;
	private String regex;
	private String id;
	/**
	 * Null until setError is called, and null again after setError(null). It holds a dictionary
	 * key, not display text.
	 */
	private String error;

	public ViewField(TextView textView, EditText editText, boolean required, String regex, String id) {
		this.textView = textView;
		this.editText = editText;
		this.required = required;
		this.regex = regex;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public EditText getEditText() {
		return editText;
	}

	public TextView getTextView() {
		return textView;
	}

	public String getRegex() {
		return regex;
	}

	public boolean isRequired() {
		return required;
	}
}
