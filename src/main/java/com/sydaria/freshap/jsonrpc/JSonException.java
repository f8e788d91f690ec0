/*
 * Checked exception built from either a message or a cause, so library errors keep their stack
 * trace as the cause.
 */
package com.sydaria.freshap.jsonrpc;

/**
 * Checked exception of the JSON layer. The JSON implementations wrap their own exceptions in it,
 * and JsonRpcCall throws it for an error reply.
 */
public class JSonException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSonException(String message) {
		super(message);
	}

	public JSonException(Throwable cause) {
		super(cause);
	}
}
