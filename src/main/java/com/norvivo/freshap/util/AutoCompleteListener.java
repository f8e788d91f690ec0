/*
 * A TextWatcher that tests the whole field text against one regexp after every edit and calls the
 * callback on a match.
 */
package com.norvivo.freshap.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Watches a form field marked "autocomplete": once the whole text matches the field's regexp, the
 * "autocomplete" action is handed on with the text, so the server can complete the form.
 */
public class AutoCompleteListener implements TextWatcher {

	private static final String ACTION_AUTOCOMPLETE = "autocomplete";

	private String regexp;
	private CustomActionCallback customActionCallback;

	public AutoCompleteListener(String regexp, CustomActionCallback customActionCallback) {
		this.regexp = regexp;
		this.customActionCallback = customActionCallback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = s.toString();
		// Pattern.matches requires the entire text to match. So \d{5} fires when the fifth digit
		// is typed but not on a sixth, and fires again after any edit that leaves a matching text.
		if (Pattern.matches(regexp, value))
			customActionCallback.onCustomAction(ACTION_AUTOCOMPLETE, value);
	}
}
