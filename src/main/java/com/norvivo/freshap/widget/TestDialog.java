/*
 * Declares an empty class with no fields or methods.
 */
package com.norvivo.freshap.widget;

public class TestDialog {
}
