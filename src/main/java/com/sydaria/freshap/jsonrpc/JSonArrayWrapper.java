/*
 * Hides the chosen JSON library's array behind JSonArrayInterface. The no-arg constructor builds
 * an empty array by reflection, and every method delegates and wraps its results in
 * JSonObjectWrapper or JSonArrayWrapper.
 */
package com.sydaria.freshap.jsonrpc;

import java.lang.reflect.InvocationTargetException;

/**
 * Forwards every call to a JSonArrayInterface created by reflection from implementationClass, the
 * array twin of JSonObjectWrapper.
 */
public class JSonArrayWrapper {

	/**
	 * Must be set before the no-arg constructor runs. The class needs a public constructor that
	 * takes a single String.
	 */
	public static Class<? extends JSonArrayInterface> implementationClass;

	private JSonArrayInterface wrappedInstance = null;

	public JSonArrayWrapper() throws JSonException {
		try {
			// Parsing "[]" gives an empty array.
			wrappedInstance = implementationClass.getConstructor(String.class).newInstance("[]");
		} catch (Exception e) {
			System.out.println("Implementation class is " +implementationClass);
			e.printStackTrace();
			// Unwraps InvocationTargetException so that the implementation constructor's own error
			// becomes the cause. A null implementationClass also ends up here, as a
			// NullPointerException.
			throw new JSonException(e instanceof InvocationTargetException ? e.getCause() : e);
		}
	}

	public JSonArrayWrapper(JSonArrayInterface wrappedInstance) {
		this.wrappedInstance = wrappedInstance;
	}

	public int length() {
		return wrappedInstance.length();
	}

	public JSonObjectWrapper getJSONObject(int index) throws JSonException {
		return new JSonObjectWrapper(wrappedInstance.getJSONObject(index));
	}

	public JSonArrayWrapper put(Object value) {
		// Returns a new wrapper on each call, around the implementation's return value.
		return new JSonArrayWrapper(wrappedInstance.put(value));
	}

	public Object getImplementation() {
		return wrappedInstance.getImplementation();
	}
}
