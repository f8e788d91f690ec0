/*
 * Adapts an org.json JSONArray to the JSonArrayInterface abstraction. Each method forwards to the
 * wrapped array and converts org.json's checked JSONException into JSonException, so callers
 * depend only on the interface types. Nested arrays and objects that are read out are wrapped
 * again, in JsonArrayWrapperAndroid or JsonObjectWrapperAndroid. Every put changes the wrapped
 * array in place and returns a new wrapper around that same array. The Object-taking puts unwrap
 * JSonArrayWrapper and JSonObjectWrapper values through getImplementation, so the array only ever
 * stores plain org.json values.
 */
package com.norvivo.freshap.util;

import com.sydaria.freshap.jsonrpc.JSonArrayInterface;
import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectInterface;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray wrapper
 */
public class JsonArrayWrapperAndroid implements JSonArrayInterface {

	/**
	 * The wrapped org.json array that every method delegates to; it is null only if the JSONArray
	 * constructor is given null.
	 */
	private JSONArray instance = null;

	/**
	 * Android implementation of the JSONArray
	 * @param json
	 * @throws JSonException 
	 */
	public JsonArrayWrapperAndroid(String json) throws JSonException {
		try {
			// Parses the text; malformed JSON makes org.json throw JSONException, which is
			// rethrown as JSonException so callers only see the interface's exception type.
			this.instance = new JSONArray(json);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}



	/**
	 * Android implementation of the JSONArray
	 * @param instance
	 */
	public JsonArrayWrapperAndroid(JSONArray instance) {
		// Stores the reference without copying, so writes through this wrapper and through any
		// other holder of the same JSONArray are visible to both.
		this.instance = instance;
	}

	public Object get(int index) throws JSonException {
		try {
			// An index outside 0..length()-1 makes JSONArray throw, and that surfaces here as
			// JSonException.
			return instance.get(index);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public boolean getBoolean(int index) throws JSonException {
		try {
			// The typed getters rely on org.json's coercion rules; a value that cannot be coerced
			// to the requested type throws and is rethrown as JSonException.
			return instance.getBoolean(index);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public double getDouble(int index) throws JSonException {
		try {
			return instance.getDouble(index);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public int getInt(int index) throws JSonException {

		try {
			return instance.getInt(index);
		} catch (JSONException e) {
			throw new JSonException(e);
		}

	}

	public JSonArrayInterface getJSONArray(int index) throws JSonException {

		try {
			// Nested arrays are wrapped again so callers never handle raw org.json types.
			return new JsonArrayWrapperAndroid(instance.getJSONArray(index));
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public JSonObjectInterface getJSONObject(int index) throws JSonException {

		try {
			return new JsonObjectWrapperAndroid(instance.getJSONObject(index));
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public long getLong(int index) throws JSonException {

		try {
			return instance.getLong(index);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public String getString(int index) throws JSonException {

		try {
			return instance.getString(index);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public boolean isNull(int index) {
		// Never throws: org.json reports true both for an explicit JSON null and for an index that
		// holds no value.
		return instance.isNull(index);
	}

	public String join(String separator) throws JSonException {

		try {
			return instance.join(separator);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public int length() {

		return instance.length();
	}

	public JSonArrayInterface put(int value) {

		// org.json's put returns the same array, so the returned wrapper is a second view of this
		// one rather than a copy; callers can ignore it and keep using this wrapper.
		return new JsonArrayWrapperAndroid(instance.put(value));
	}

	public JSonArrayInterface put(long value) {

		return new JsonArrayWrapperAndroid(instance.put(value));
	}

	public JSonArrayInterface put(int index, boolean value) throws JSonException {

		try {
			// Setting past the end pads the array with nulls: on a 2-element array, put(4, true)
			// leaves length 5 with indices 2 and 3 null; a negative index throws.
			return new JsonArrayWrapperAndroid(instance.put(index, value));
		} catch (JSONException e) {
			throw new JSonException(e);
		}

	}

	public JSonArrayInterface put(double value) throws JSonException {

		try {
			// NaN and infinite values are not valid JSON numbers, so org.json throws for them.
			return new JsonArrayWrapperAndroid(instance.put(value));
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public JSonArrayInterface put(int index, Object value) throws JSonException {

		try {
			// Wrapper values are swapped for their underlying org.json object, so the array holds
			// plain JSON values that serialize correctly.
			if(value instanceof JSonArrayWrapper) {
				return new JsonArrayWrapperAndroid(instance.put(index, ((JSonArrayWrapper)value).getImplementation()));
			}
			else if(value instanceof JSonObjectWrapper) {
				return new JsonArrayWrapperAndroid(instance.put(index, ((JSonObjectWrapper)value).getImplementation()));
			}
			// Any other value, including a raw JSONArray or JSONObject, is stored as given.
			return new JsonArrayWrapperAndroid(instance.put(index, value));
		} catch (JSONException e) {
			throw new JSonException(e);
		}

	}

	public JSonArrayInterface put(int index, long value) throws JSonException {

		try {
			return new JsonArrayWrapperAndroid(instance.put(index, value));
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public JSonArrayInterface put(int index, int value) throws JSonException {

		try {
			return new JsonArrayWrapperAndroid(instance.put(index, value));
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public JSonArrayInterface put(boolean value) {

		return new JsonArrayWrapperAndroid(instance.put(value));

	}

	public JSonArrayInterface put(int index, double value) throws JSonException {

		try {
			return new JsonArrayWrapperAndroid(instance.put(index, value));
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}

	public JSonArrayInterface put(Object value) {
		// Uses the same unwrapping as the indexed put but appends; there is no try block because
		// this org.json overload declares no checked exception.
		if(value instanceof JSonArrayWrapper) {
			return new JsonArrayWrapperAndroid(instance.put(((JSonArrayWrapper)value).getImplementation()));
		}
		else if(value instanceof JSonObjectWrapper) {
			return new JsonArrayWrapperAndroid(instance.put(((JSonObjectWrapper)value).getImplementation()));
		}
		return new JsonArrayWrapperAndroid(instance.put(value));
	}

	public Object remove(int index) {

		// Returns the removed element, or null when the index holds nothing.
		return instance.remove(index);

	}

	public String toString() {
		return instance.toString();
	}

	public String toString(int indentSpaces) throws JSonException {

		try {
			// Pretty-prints the array with indentSpaces spaces per nesting level.
			return instance.toString(indentSpaces);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}



	public Object getImplementation() {
		// Returns the live JSONArray, so changes made to it show through this wrapper.
		return instance;
	}

}
