/*
 * Adapter contract for a JSON object. It offers typed getters declared to throw JSonException, has
 * and isNull checks, typed put overloads that return the object for chaining, removal, indented
 * text and the underlying library object.
 */
package com.sydaria.freshap.jsonrpc;

/**
 * A JSON object of some JSON library, as JSonObjectWrapper uses it.
 */
public interface JSonObjectInterface {

	Object get(String key) throws JSonException;

	boolean getBoolean(String key) throws JSonException;

	double getDouble(String key) throws JSonException;

	int getInt(String key) throws JSonException;

	JSonObjectInterface getJSONObject(String key) throws JSonException;

	JSonArrayInterface getJSONArray(String key) throws JSonException;

	long getLong(String key) throws JSonException;

	String getString(String key) throws JSonException;

	boolean has(String key);

	boolean isNull(String key);

	JSonObjectInterface put(String key, double value) throws JSonException;

	JSonObjectInterface put(String key, boolean value) throws JSonException;

	JSonObjectInterface put(String key, int value) throws JSonException;

	JSonObjectInterface put(String key, long value) throws JSonException;

	JSonObjectInterface put(String key, Object value) throws JSonException;

	/**
	 * Declares no checked exception, unlike the getters and puts.
	 */
	Object remove(String key);

	String toString(int indentFactor) throws JSonException;

	Object getImplementation();
}
