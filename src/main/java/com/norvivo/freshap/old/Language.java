/*
 * Immutable value object for one language row. The three strings are stored as given, with no
 * checks for null or empty.
 */
package com.norvivo.freshap.old;

/**
 * One row of the language list: its name, a phrase in that language and its short code.
 */
public class Language {
	private String name;
	private String info;
	private String code;

	public Language(String name, String info, String code) {
		this.name = name;
		this.info = info;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getCode() {
		return code;
	}
}
