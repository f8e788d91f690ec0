/*
 * Holds process-wide settings: a text-logging switch, a log directory path and a mutable shared
 * identifier string.
 */
package com.sydaria.freshap.server.util;

/**
 * Application wide globals.
 */
public class Globals {

	public static final boolean ENABLE_LOG_TXT = false;
	public static final String LOG_PATH = "/home/appuser/StateMachineLogs/";
	
	public static String uuid = "abcd-1234-efgh-5678";

}
