/*
 * Login request that carries a username, a password and a language code defaulting to "hr". When
 * reading, the language is optional, while writeJson always writes all three keys.
 */
package com.sydaria.freshap.jsonrpc.msg;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonMessage;

public class LoginRequest extends JsonMessage {

	private String language = "hr";
	private String username;
	private String password;

	@Override
	protected void readJson() throws JSonException {
		username = body.getString("username");
		password = body.getString("password");
		// When "language" is absent, the field keeps its current value, which is the "hr" default
		// unless it was set earlier.
		if (body.has("language")) {
			language = body.getString("language");
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) throws JSonException {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) throws JSonException {
		this.password = password;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) throws JSonException {
		this.language = language;
	}
	
	@Override
	protected void writeJson() throws JSonException {
		body.put("username", username);
		body.put("password", password);
		body.put("language", language);
	}
}
