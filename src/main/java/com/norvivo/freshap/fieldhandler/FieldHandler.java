/*
 * Links a subclass's handleChange() to one EditText by registering a TextWatcher. The subclass
 * gets the field and the form layout to work on.
 */
package com.norvivo.freshap.fieldhandler;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Base of the field handlers that FormBuilder loads by name for a TEXT element with a "handler"
 * key. The handler keeps the field and the layout that holds the form's fields, and runs
 * handleChange() each time the field's text changes.
 */
public abstract class FieldHandler {

	protected EditText text;
	protected LinearLayout form;

	public FieldHandler() {
	}

	/**
	 * Each call adds another watcher. Calling it twice on the same field runs handleChange twice
	 * per edit, and calling it on a second field adds that field while keeping the first watcher
	 * active.
	 */
	public void setField(EditText field) {
		text = field;
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after the edit is applied, so text already holds the new value.
				handleChange();
			}
		});
	}

	public void setForm(LinearLayout form) {
		this.form = form;
	}

	public abstract void handleChange();
}
