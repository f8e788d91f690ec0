/*
 * Hands every JSON object operation to a JSonObjectInterface instance whose concrete class is
 * chosen at runtime through the static implementationClass field. That field must be set before
 * either String-based constructor runs, because both build the delegate by reflection through its
 * one-String constructor. The constructor that takes an existing instance skips reflection
 * entirely. Nested objects, arrays and put results come back wrapped anew around whatever the
 * delegate returns.
 */
package com.sydaria.freshap.jsonrpc;

import java.lang.reflect.InvocationTargetException;

public class JSonObjectWrapper {

	/**
	 * Shared by all wrappers. If it is null, getConstructor throws, and the catch blocks below
	 * rethrow that as a JSonException.
	 */
	public static Class<? extends JSonObjectInterface> implementationClass;
	
	private JSonObjectInterface wrappedInstance = null;
	
	public JSonObjectWrapper() throws JSonException {
		try {
			// Passing the empty object literal "{}" gives a new, empty JSON object.
			wrappedInstance = implementationClass.getConstructor(String.class).newInstance("{}");
		} catch (Exception e) {
			System.out.println("Implementation class is " +implementationClass);
			e.printStackTrace();
			// Unwraps InvocationTargetException so the caller sees the exception thrown inside the
			// implementation's constructor, not the reflection wrapper around it.
			throw new JSonException(e instanceof InvocationTargetException ? e.getCause() : e);
		}
	}

	public JSonObjectWrapper(JSonObjectInterface wrappedInstance) {
		this.wrappedInstance = wrappedInstance;
	}

	public JSonObjectWrapper(String json) throws JSonException {
		try {
			wrappedInstance = implementationClass.getConstructor(String.class).newInstance(json);
		} catch (Exception e) {
			System.out.println("Implementation class is " +implementationClass);
			System.out.println("Json is " +json);
			e.printStackTrace();
			throw new JSonException(e instanceof InvocationTargetException ? e.getCause() : e);
		}
	}

	public Object get(String key) throws JSonException {
		return wrappedInstance.get(key);
	}

	public boolean getBoolean(String key) throws JSonException {
		return wrappedInstance.getBoolean(key);
	}

	public double getDouble(String key) throws JSonException {
		return wrappedInstance.getDouble(key);
	}

	public int getInt(String key) throws JSonException {
		return wrappedInstance.getInt(key);
	}

	public JSonObjectWrapper getJSONObject(String key) throws JSonException {
		// Each call builds a new wrapper around the nested object the delegate returns.
		return new JSonObjectWrapper(wrappedInstance.getJSONObject(key));
	}

	public JSonArrayWrapper getJSONArray(String key) throws JSonException {
		return new JSonArrayWrapper(wrappedInstance.getJSONArray(key));
	}

	public long getLong(String key) throws JSonException {
		return wrappedInstance.getLong(key);
	}

	public String getString(String key) throws JSonException {
		return wrappedInstance.getString(key);
	}

	public boolean has(String key) {
		return wrappedInstance.has(key);
	}

	public boolean isNull(String key) {
		return wrappedInstance.isNull(key);
	}

	public JSonObjectWrapper put(String key, double value) throws JSonException {
		// Returns a new wrapper around the delegate's return value, not this wrapper, so chained
		// puts go through a fresh wrapper each time.
		return new JSonObjectWrapper(wrappedInstance.put(key, value));
	}

	public JSonObjectWrapper put(String key, boolean value) throws JSonException {
		return new JSonObjectWrapper(wrappedInstance.put(key, value));
	}

	public JSonObjectWrapper put(String key, int value) throws JSonException {
		return new JSonObjectWrapper(wrappedInstance.put(key, value));
	}

	public JSonObjectWrapper put(String key, long value) throws JSonException {
		return new JSonObjectWrapper(wrappedInstance.put(key, value));
	}

	public JSonObjectWrapper put(String key, Object value) throws JSonException {
		return new JSonObjectWrapper(wrappedInstance.put(key, value));
	}

	public Object remove(String key) {
		return wrappedInstance.remove(key);
	}

	public String toString() {
		return wrappedInstance.toString();
	}
	
	public String toString(int indentFactor) throws JSonException {
		return wrappedInstance.toString(indentFactor);
	}
	
	public Object getImplementation() {
		return wrappedInstance.getImplementation();
	}
}
