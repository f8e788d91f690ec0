/*
 * Request message with a single uuid, which the JsonMessage hooks readJson and writeJson move to
 * and from the body's "uuid" key.
 */
package com.sydaria.freshap.jsonrpc.msg;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonMessage;

public class InitDataRequest extends JsonMessage {

	String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) throws JSonException {
		this.uuid = uuid;
	}

	@Override
	protected void readJson() throws JSonException {
		uuid = body.getString("uuid");
	}

	@Override
	protected void writeJson() throws JSonException {
		body.put("uuid", uuid);
	}
}
