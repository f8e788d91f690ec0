/*
 * Parses the stored reply when the dialog is created and lets FormBuilder build the form into
 * content, with this dialog as the action callback. The two settings actions map to save and
 * close. getSettingsResult reads the values back from the shared FormBuilder instance, which holds
 * the most recently built form.
 */
package com.norvivo.freshap.widget;

import android.content.Context;
import android.os.Bundle;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.util.CustomActionCallback;
import com.norvivo.freshap.util.FormBuilder;

import org.json.JSONObject;

/**
 * The settings form of the server's reply ({"form":{"elements"}, "dictionary"}) built by FormBuilder
 * into AppStoreDialog's content. The form's own changeSettingsSave/changeSettingsCancel buttons act
 * as Save and Close.
 */
public class SettingsDialog extends AppStoreDialog implements CustomActionCallback {

	private final String reply;

	public SettingsDialog(Context context, String header, String reply) {
		super(context, header);
		this.reply = reply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A reply missing "form", "elements" or "dictionary" is only logged. No form is built, but
		// the dialog still shows.
		try {
			JSONObject body = new JSONObject(reply);
			FormBuilder.getInstance().constructForm(getContext(), body.getJSONObject("form").getJSONArray("elements"),
					body.getJSONObject("dictionary"), content, this);
		} catch (Exception x) {
			ACRAhandle.printStackTrace(x);
		}
	}

	/**
	 * The form's values by field name, as FormBuilder gives them (passwords hashed).
	 */
	public JSONObject getSettingsResult() {
		return FormBuilder.getInstance().getJSON();
	}

	@Override
	public void onCustomAction(String action, String value) {
		if ("changeSettingsSave".equals(action)) doSave();
		if ("changeSettingsCancel".equals(action)) doClose();
	}
}
