/*
 * Formats a licence's message array into one text block and hands it, with the licence code as
 * header, to InfoDialog.
 */
package com.norvivo.freshap.widget;

import android.app.Activity;

import com.norvivo.freshap.util.StoreCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the messages of one licence: the licence code as header, then each message's time, title
 * and text, in the order the server sent them.
 */
public class LicenceMsgDialog extends InfoDialog {

	public LicenceMsgDialog(Activity activity, StoreCallback fragment, String licenceID, JSONArray msgs) {
		super(activity, licenceID, getText(msgs));
	}

	static String getText(JSONArray msgs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgs.length(); i++) {
			// Entries that are not objects are skipped, and missing keys print as empty text.
			JSONObject m = msgs.optJSONObject(i);
			if (m == null) continue;
			sb.append(m.optString("tscreated", "")).append("  ").append(m.optString("title", "")).append('\n')
				.append(m.optString("msg", "")).append("\n\n");
		}
		// trim() removes the blank lines after the last message; an empty array gives empty text.
		return sb.toString().trim();
	}
}
