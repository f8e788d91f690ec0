/*
 * One-method callback that takes a single string value.
 */
package com.norvivo.freshap.widget;

/**
 * A callback that takes one string, e.g. the text CommonDialog hands on when a button is pressed.
 */
public interface RunnableS {
	public void run(String value);
}
