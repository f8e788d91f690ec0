/*
 * Builds the request text from a method name and request message, then parses the reply text into
 * a response message. Call setMethod and setRequest before getRequestJson, and parseResponse
 * before getResponse, which is null until then.
 */
package com.sydaria.freshap.jsonrpc;

/**
 * One JSON-RPC call: the request {"jsonrpc":"2.0","method":..,"params":<request message>,"id":..}
 * and its reply, {"result":<response message>} or {"error":{"code":..,"message":..}}.
 */
public class JsonRpcCall {

	private static int nextId = 1;

	private final int id;
	private String method;
	private JsonMessage request;
	private JsonMessage response;

	public JsonRpcCall() {
		// Locks on the class so calls created on different threads never share an id. Ids count up
		// from 1 per process.
		synchronized (JsonRpcCall.class) {
			id = nextId++;
		}
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setRequest(JsonMessage request) {
		this.request = request;
	}

	public JsonMessage getResponse() {
		return response;
	}

	public String getRequestJson() throws JSonException {
		JSonObjectWrapper json = new JSonObjectWrapper();
		json.put("jsonrpc", "2.0");
		json.put("method", method);
		json.put("params", request.toJSon());
		json.put("id", id);
		return json.toString();
	}

	/**
	 * Reads the reply into the response message; an error reply is thrown as JSonException.
	 */
	public void parseResponse(String json) throws JSonException, NoSuchMethodException {
		JSonObjectWrapper reply = JsonMessage.parse(json);
		// An "error" member that is null counts as success.
		if (reply.has("error") && !reply.isNull("error")) {
			throw new JSonException(method + " failed: " + reply.get("error"));
		}
		response = JsonMessage.constructFrom(reply.getJSONObject("result"));
	}

	public String toString() {
		return "JsonRpcCall " + method + " #" + id;
	}
}
