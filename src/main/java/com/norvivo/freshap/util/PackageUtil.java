/*
 * Reads the installed version code and name of any package through PackageManager, and compares a
 * dot-separated version against the installed name. All lookups go through getPackageInfo, whose
 * null result for an unknown package becomes -1 or null in the public methods. isInstalled relies
 * on that -1.
 */
package com.norvivo.freshap.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.math.BigInteger;

public class PackageUtil {
	/**
	 * method to return current version code of the app package
	 * 
	 * @param context 
	 * @param packagename, package name of the app
	 * @return Version code of the current installed version of the package, -1 if 
	 * package is not installed
	 */
	public static int getCurrentVersionCode(Context context, String packagename) {
		// Looks the package up twice, once for the null check and once for the value.
		return (getPackageInfo(context, packagename) != null) ? getPackageInfo(context, packagename).versionCode : -1;
	}
	
	/**
	 * method to return current version name of the app package
	 * 
	 * @param context 
	 * @param packagename, package name of the app
	 * @return Version name of the current installed version of the package, null if 
	 * package is not installed
	 */
	public static String getCurrentVersionName(Context context, String packagename) {
		return (getPackageInfo(context, packagename) != null) ? getPackageInfo(context, packagename).versionName: null;
	}
	
	/**
	 * method to return package info of the app package
	 * 
	 * @param context 
	 * @param packagename, package name of the app
	 * @return Package info of the installed package, null if 
	 * package is not installed
	 */
	private static PackageInfo getPackageInfo(Context context, String packagename) {
		PackageInfo info = null;

		try {
			// NameNotFoundException is swallowed, leaving info null as the not-installed signal.
			info = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) { 		
		}
		
		return info;
	}

	/**
	 * Compares the installed version of a package with the given version.
	 *
	 * @param version, dot-separated version to compare against
	 * @param packageName, package name of the app
	 * @return negative, zero or positive as the installed version is lower, equal or higher;
	 * -1 if the package is not installed. A missing part counts as 0, and a part counts by its
	 * leading digits (1.2 equals 1.2.0, 1.2.1-beta equals 1.2.1)
	 */
	public static int versionCompare(Context context, String version, String packageName) {	
		// Stays -1 when the package is missing, the same value returned for an installed version
		// that is lower.
		int ret = -1;
		String[] upstreamSplit = version.split("\\."); //double escaped 
		
		//if installed
		String installed = getCurrentVersionName(context, packageName);
		// Logs the installed name, or null, with the requested version as the tag.
		Log.d(version, ""+installed);
		if(installed != null) {
			//from build
			String[] currentSplit = installed.split("\\.");
			
			// Parts are compared left to right as BigInteger, so long numeric parts cannot
			// overflow. Installed 1.10.2 against 1.9 compares 1 with 1, then 10 with 9, and
			// returns positive after the second part.
			for (int i=0; i < Math.max(currentSplit.length, upstreamSplit.length); i++) {
				// Strips everything from the first non-digit on: "2-beta" becomes "2", and "beta"
				// becomes empty and counts as 0.
				String p1 = i < currentSplit.length ? currentSplit[i].replaceFirst("\\D.*", "") : "";
				String p2 = i < upstreamSplit.length ? upstreamSplit[i].replaceFirst("\\D.*", "") : "";
				BigInteger v1 = p1.isEmpty() ? BigInteger.ZERO : new BigInteger(p1);
				BigInteger v2 = p2.isEmpty() ? BigInteger.ZERO : new BigInteger(p2);
				ret = v1.compareTo(v2);
				if(ret != 0) {			
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * method to check whether app package is installed
	 * @param packagename, package name of the app
	 * @return true if installed false otherwise
	 */
	public static boolean isInstalled(Context context, String packagename) {
		return (getCurrentVersionCode(context, packagename) != -1);
	}
}
