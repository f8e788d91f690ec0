/*
 * Records implement the two abstract methods to copy their fields to and from a JSonObjectWrapper.
 * Because the base is Serializable, subclass fields must be serializable too.
 */
package com.sydaria.freshap.jsonrpc;

import java.io.Serializable;

/**
 * A record nested in a message body. Serializable, since lists of records go into Intent extras.
 */
public abstract class JSonSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract JSonObjectWrapper toJSonObject() throws JSonException;

	public abstract void fromJSonObject(JSonObjectWrapper obj) throws JSonException;
}
