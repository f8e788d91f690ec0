/*
 * Response message that holds application APKs keyed by package name and sends them as a JSON
 * array under "apks". Reading rebuilds the table from scratch, and writing emits one object per
 * table entry.
 */
package com.sydaria.freshap.jsonrpc.msg;

import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonMessage;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;

import java.util.Enumeration;
import java.util.Hashtable;

public class ApplicationResponse extends JsonMessage {

	private Hashtable<String, ApplicationApk> applications = new Hashtable<String, ApplicationApk>();

	public Hashtable<String, ApplicationApk> getApplications() {
		return applications;
	}

	public void setApplications(Hashtable<String, ApplicationApk> applications) {
		this.applications = applications;
	}

	public void addApplication(ApplicationApk apk) {
		// Keyed by package name, so a later APK with the same package replaces an earlier one, and
		// the array written later holds only one entry for it.
		applications.put(apk.getPackageName(), apk);
	}

	@Override
	protected void readJson() throws JSonException {
		this.applications = new Hashtable<String, ApplicationApk>();
		// If "apks" is absent, the result is an empty table rather than an error.
		if (body.has("apks")) {
			JSonArrayWrapper jsonArray = body.getJSONArray("apks");
			for (int i=0; i<jsonArray.length(); i++) {
				ApplicationApk apk = new ApplicationApk();
				apk.fromJSonObject(jsonArray.getJSONObject(i));
				addApplication(apk);
			}
		}
	}

	@Override
	protected void writeJson() throws JSonException {
		JSonArrayWrapper wrapper = new JSonArrayWrapper();
		
		// Hashtable enumeration order is unspecified, so the array order need not match the order
		// in which APKs were added or read.
		Enumeration<String> enumeration = applications.keys();
		while (enumeration.hasMoreElements()) {
			wrapper.put(applications.get(enumeration.nextElement()).toJSonObject());
		}
		
		body.put("apks", wrapper);
	}
}
