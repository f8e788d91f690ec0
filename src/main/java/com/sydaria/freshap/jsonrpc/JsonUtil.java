/*
 * Converts dates to and from text with a new SimpleDateFormat on each call, because that class is
 * not thread-safe.
 */
package com.sydaria.freshap.jsonrpc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel as yyyy-MM-dd text. A missing date is written as "" and read back as null.
 */
public class JsonUtil {

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static String dateToString(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static Date stringToDate(String text) throws JSonException {
		// The text "null" also counts as missing. Text in any other pattern throws JSonException.
		if (text == null || text.length() == 0 || "null".equals(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			throw new JSonException(e);
		}
	}
}
