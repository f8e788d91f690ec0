/*
 * Single-method callback that passes an action string and a value string.
 */
package com.norvivo.freshap.util;

public interface CustomActionCallback {
	public void onCustomAction(String inCustomAction, String inValue);
}
