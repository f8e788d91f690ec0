/*
 * Response message that carries license entries keyed by package name and sends them as an array
 * under "licenses".
 */
package com.sydaria.freshap.jsonrpc.msg;

import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonMessage;
import com.sydaria.freshap.jsonrpc.msg.license.LicenseApplication;

import java.util.Enumeration;
import java.util.Hashtable;

public class LicenseResponse extends JsonMessage {

	private Hashtable<String, LicenseApplication> applications = new Hashtable<String, LicenseApplication>();

	public Hashtable<String, LicenseApplication> getApplications() {
		return applications;
	}

	public void setApplications(Hashtable<String, LicenseApplication> applications) {
		this.applications = applications;
	}

	/**
	 * The caller supplies the key. readJson passes each entry's own package name, so when several
	 * entries share a package, only the last one read is kept.
	 */
	public void addApplication(String packageName, LicenseApplication application) {
		applications.put(packageName, application);
	}

	@Override
	protected void readJson() throws JSonException {
		// Reset first so that a read replaces earlier entries; a missing "licenses" key leaves the
		// table empty.
		this.applications = new Hashtable<String, LicenseApplication>();
		if (body.has("licenses")) {
			JSonArrayWrapper jsonArray = body.getJSONArray("licenses");
			for (int i=0; i<jsonArray.length(); i++) {
				LicenseApplication application = new LicenseApplication();
				application.fromJSonObject(jsonArray.getJSONObject(i));
				addApplication(application.getPackageName(), application);
			}
		}
	}

	@Override
	protected void writeJson() throws JSonException {
		JSonArrayWrapper wrapper = new JSonArrayWrapper();
		
		// Hashtable enumeration order is unspecified, so the written array order is not stable.
		Enumeration<String> enumeration = applications.keys();
		while (enumeration.hasMoreElements()) {
			wrapper.put(applications.get(enumeration.nextElement()).toJSonObject());
		}
		
		body.put("licenses", wrapper);
	}
}
