/*
 * Holds a license reply: a status and a message as strings, an expiry date, an app list and a JSON
 * form. The constructor sets status, message and form. The expiry date stays null until
 * setValidUntil is called.
 */
package com.norvivo.freshap;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Containts info about current license
 * 
 * 
 */
public class LicenseInfo {
	private String status;
	private String messsage;
	private Date validUntil;
	private String[] apps;
	private JSONObject formular;

	public LicenseInfo(String status, String messsage, JSONObject formular) {
		super();
		this.status = status;
		this.messsage = messsage;
		this.formular = formular;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMesssage() {
		return messsage;
	}

	public void setMesssage(String messsage) {
		this.messsage = messsage;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public JSONObject getFormular() {
		return formular;
	}

	public void setFormular(JSONObject formular) {
		this.formular = formular;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array, so this method works even when the apps
		// array has never been assigned.
		return "LicenseInfo [status=" + status + ", messsage=" + messsage
				+ ", validUntil=" + validUntil + ", apps="
				+ Arrays.toString(apps) + ", formular=" + formular + "]";
	}

}
