/*
 * Login result message with a pass flag, a message and an optional localised message.
 */
package com.sydaria.freshap.jsonrpc.msg;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonMessage;

public class LoginResponse extends JsonMessage {

	private boolean passed;
	private String message;
	/**
	 * Null means no localised message: writeJson then leaves out the key, and readJson leaves the
	 * field unchanged when the key is absent.
	 */
	private String localisedMessage = null;

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) throws JSonException {
		this.passed = passed;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) throws JSonException {
		this.message = message;
	}
	
	public String getLocalisedMessage() {
		return localisedMessage;
	}

	public void setLocalisedMessage(String localisedMessage) throws JSonException {
		this.localisedMessage = localisedMessage;
	}
	
	@Override
	protected void readJson() throws JSonException {
		// "passed" and "message" are read with no has() check, unlike the optional localised
		// message.
		passed = body.getBoolean("passed");
		message = body.getString("message");
		if (body.has("localisedMessage")) {
			localisedMessage = body.getString("localisedMessage");
		}
	}

	@Override
	protected void writeJson() throws JSonException {
		body.put("passed", passed);
		body.put("message", message);
		if (localisedMessage != null) {
			body.put("localisedMessage", localisedMessage);
		}
	}
}
