/*
 * Single-method callback with no arguments, invoked through onRefresh.
 */
package com.norvivo.freshap.util;

public interface GridRefreshCallback {
	public void onRefresh();
}
