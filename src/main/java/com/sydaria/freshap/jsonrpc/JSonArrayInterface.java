/*
 * Adapter contract for an array: its size, indexed object access, appending, and the underlying
 * library object.
 */
package com.sydaria.freshap.jsonrpc;

/**
 * A JSON array of some JSON library, as JSonArrayWrapper uses it.
 */
public interface JSonArrayInterface {

	int length();

	JSonObjectInterface getJSONObject(int index) throws JSonException;

	JSonArrayInterface put(Object value);

	Object getImplementation();
}
