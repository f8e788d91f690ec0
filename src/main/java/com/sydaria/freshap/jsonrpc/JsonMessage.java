/*
 * Turns messages into self-describing JSON and back. toJSon builds a fresh body through the
 * subclass's writeJson and adds the class name. constructFrom reads that name, instantiates the
 * class through its public no-arg constructor, sets body and only then calls readJson, so readJson
 * can rely on body. parse creates the configured JSON implementation from text.
 */
package com.sydaria.freshap.jsonrpc;

import java.lang.reflect.InvocationTargetException;

/**
 * Base of every RPC message. A subclass reads and writes its fields from and to body; the message
 * travels and is stored as {"body":{...},"messageclass":"<class name>"}, and constructFrom builds
 * the class that text names.
 */
public abstract class JsonMessage {

	public static final String KEY_BODY = "body";
	public static final String KEY_MESSAGECLASS = "messageclass";

	/**
	 * Used in both directions and replaced on every toJSon, so it reflects the last write or read.
	 */
	protected JSonObjectWrapper body;

	protected abstract void readJson() throws JSonException;

	protected abstract void writeJson() throws JSonException;

	/**
	 * Writes the fields into a new body. A field the JSON layer refuses is a programming error, so
	 * it is thrown unchecked.
	 */
	public JSonObjectWrapper toJSon() {
		try {
			body = new JSonObjectWrapper();
			writeJson();
			JSonObjectWrapper json = new JSonObjectWrapper();
			json.put(KEY_BODY, body);
			json.put(KEY_MESSAGECLASS, getClass().getName());
			return json;
		} catch (JSonException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The compact JSON text of toJSon().
	 */
	public String toString() {
		return toJSon().toString();
	}

	public static JsonMessage constructFrom(String json) throws JSonException, NoSuchMethodException {
		return constructFrom(parse(json));
	}

	public static JsonMessage constructFrom(JSonObjectWrapper json) throws JSonException, NoSuchMethodException {
		JsonMessage message;
		try {
			message = Class.forName(json.getString(KEY_MESSAGECLASS)).asSubclass(JsonMessage.class)
					.getConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new JSonException(e);
		}
		message.body = json.getJSONObject(KEY_BODY);
		message.readJson();
		return message;
	}

	/**
	 * Parses text into a wrapper, with a parse error as JSonException.
	 */
	static JSonObjectWrapper parse(String json) throws JSonException {
		try {
			return new JSonObjectWrapper(JSonObjectWrapper.implementationClass.getConstructor(String.class).newInstance(json));
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof JSonException ? (JSonException) e.getCause() : new JSonException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new JSonException(e);
		}
	}
}
