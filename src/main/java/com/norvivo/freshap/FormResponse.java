/*
 * Holds one server reply about a form: the form's id, a status value and the form itself as a JSON
 * object. The constructor sets all three fields, and the setters can replace any of them later
 * without checks.
 */
package com.norvivo.freshap;

import org.json.JSONObject;

/**
 * Class to hold respponse from server from formular
 * 
 * 
 */
public class FormResponse {
	private String formId;
	private ResponseStatus responseStatus;
	private JSONObject formular;

	public FormResponse(String formId, ResponseStatus responseStatus,
			JSONObject formular) {
		super();
		this.formId = formId;
		this.responseStatus = responseStatus;
		this.formular = formular;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	public JSONObject getFormular() {
		return formular;
	}

	public void setFormular(JSONObject formular) {
		this.formular = formular;
	}

	@Override
	public String toString() {
		// Builds the text with string concatenation, so a null field prints as "null" and the JSON
		// object prints as its JSON text.
		return "FormResponse [formId=" + formId + ", responseStatus="
				+ responseStatus + ", formular=" + formular + "]";
	}
	
	
}
