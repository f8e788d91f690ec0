/*
 * Adapts an org.json JSONObject to JSonObjectInterface. Keyed getters and puts forward to the
 * wrapped object, and org.json's JSONException is rethrown as JSonException. Nested objects and
 * arrays are returned wrapped, and every put returns a new wrapper around the same, already
 * changed object. Each constructor also writes this class into the static
 * JSonObjectWrapper.implementationClass, so creating any instance updates that shared setting.
 */
package com.norvivo.freshap.util;

import com.sydaria.freshap.jsonrpc.JSonArrayInterface;
import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectInterface;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject wrapper
 */
public class JsonObjectWrapperAndroid implements
		JSonObjectInterface {
	
	/**
	 * The wrapped org.json object that every call delegates to.
	 */
	private JSONObject instance;
	

	/**
	 * Android implementation of the JSONObject
	 * @param json
	 * @throws JSonException 
	 */
	public JsonObjectWrapperAndroid(String json) throws JSonException {
		// Registers this class in the shared static field before parsing, so the field is set even
		// when parsing fails.
		JSonObjectWrapper.implementationClass = JsonObjectWrapperAndroid.class;
		try {
			this.instance = new JSONObject(json);
		} catch (JSONException e) {
			throw new JSonException(e);
		}
	}
	
	/**
	 * Android implementation of the JSONObject
	 * @param instance
	 */
	public JsonObjectWrapperAndroid(JSONObject instance) {
		// Every wrap, including those made by getJSONObject and by each put, rewrites the same
		// static field.
		JSonObjectWrapper.implementationClass = JsonObjectWrapperAndroid.class;
		this.instance = instance;
	}


	public Object get(String key) throws JSonException {
		
		try {
			// A missing key makes org.json throw, and that is rethrown as JSonException; call has
			// first to avoid it.
			return instance.get(key);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
		
	}

	public boolean getBoolean(String key) throws JSonException {

		try {
			return instance.getBoolean(key);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
		
	}

	public double getDouble(String key) throws JSonException {

		try {
			return instance.getDouble(key);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
		
	}

	public int getInt(String key) throws JSonException {

		try {
			return instance.getInt(key);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
		
	}

	public JSonObjectInterface getJSONObject(String key) throws JSonException {
		try {
			return new JsonObjectWrapperAndroid(instance.getJSONObject(key));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	public long getLong(String key) throws JSonException {
		try {
			return instance.getLong(key);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	public String getString(String key) throws JSonException {
		try {
			return instance.getString(key);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	public boolean has(String key) {
		// True for any key that is present, even one whose value is JSON null.
		return instance.has(key);
	}

	public boolean isNull(String key) {
		// True both for a missing key and for a key that holds JSON null.
		return instance.isNull(key);
	}

	public JSonObjectInterface put(String key, double value) throws JSonException {
		try {
			// Replaces any existing value under key; NaN or infinite doubles throw, and the
			// returned wrapper shares this object.
			return new JsonObjectWrapperAndroid(instance.put(key, value));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	public JSonObjectInterface put(String key, boolean value) throws JSonException {
		try {
			return new JsonObjectWrapperAndroid(instance.put(key, value));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	public JSonObjectInterface put(String key, int value) throws JSonException {
		try {
			return new JsonObjectWrapperAndroid(instance.put(key, value));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
		
	}

	public JSonObjectInterface put(String key, long value) throws JSonException {
		try {
			return new JsonObjectWrapperAndroid(instance.put(key, value));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
		
	}

	public JSonObjectInterface put(String key, Object value) throws JSonException {
		try {
			// Wrapper values are unwrapped to their org.json object, so the stored value
			// serializes as JSON rather than as a wrapper.
			if(value instanceof JSonArrayWrapper) {
				return new JsonObjectWrapperAndroid(instance.put(key, ((JSonArrayWrapper)value).getImplementation()));
			}
			else if(value instanceof JSonObjectWrapper) {
				return new JsonObjectWrapperAndroid(instance.put(key, ((JSonObjectWrapper)value).getImplementation()));
			}
			// org.json removes the key when value is null instead of storing null.
			return new JsonObjectWrapperAndroid(instance.put(key, value));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	public Object remove(String key) {
		// Returns the value that was mapped to key, or null if the key had no mapping.
		return instance.remove(key);

	}

	public String toString() {

		return instance.toString();
	}

	public String toString(int indentingFactor) throws JSonException {

		try {
			// Pretty-prints the object with indentingFactor spaces per nesting level.
			return instance.toString(indentingFactor);
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}

	
	public Object getImplementation() {
		// Returns the live JSONObject, not a copy.
		return instance;
	}

	public JSonArrayInterface getJSONArray(String key) throws JSonException {
		
		try {
			// Nested arrays are wrapped so callers stay on the interface types.
			return new JsonArrayWrapperAndroid(instance.getJSONArray(key));
		} catch (JSONException e) {			
			throw new JSonException(e);
		}
	}
}
