/*
 * Single-method callback through which an implementer receives string data in addToCart.
 */
package com.norvivo.freshap.util;

public interface CartCallback {
	
	public void addToCart(String data);
	
}
