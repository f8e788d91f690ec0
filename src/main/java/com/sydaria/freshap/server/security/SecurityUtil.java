/*
 * Hashes passwords with SHA-1 over the password followed by a fixed salt, and builds random digit
 * strings from one shared SecureRandom. Both hash methods return null when SHA-1 or UTF-8 is
 * unavailable.
 */
package com.sydaria.freshap.server.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.binary.Hex;

public class SecurityUtil {
	private static final String SALT = "PASSWORD_SALT_PLACEHOLDER";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The salt is appended after the password, so equal passwords always give the same
	 * 40-character lowercase hex string from the 20-byte digest.
	 */
	public static String getPasswordHash(String password) {
		try {
			MessageDigest md1 = MessageDigest.getInstance("SHA-1");
			md1.reset();
			byte[] buffer = (password + SALT).getBytes("UTF-8");
			md1.update(buffer);
			byte[] digest = md1.digest();
			return new String(Hex.encodeHex(digest));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Hashes exactly the same bytes as getPasswordHash, but turns the raw digest into a String by
	 * decoding it as UTF-8 instead of hex.
	 */
	public static String getPasswordHashLegacy(String password) {
		try {
			MessageDigest md1 = MessageDigest.getInstance("SHA-1");
			md1.reset();
			byte[] buffer = (password + SALT).getBytes("UTF-8");
			md1.update(buffer);
			byte[] digest = md1.digest();
			return new String (digest, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	// Generates the random String
	public static String getRandomString(int len) {
		String str = "0123456789";
		String randomstring = "";
		// Each pass picks one of the ten digits uniformly; when len is zero or negative the loop
		// never runs and an empty string comes back.
		for (int i = 0; i < len; i++) {
			int index = RANDOM.nextInt(str.length());
			randomstring += str.substring(index, index + 1);
		}
		return randomstring;
	}

	public static String getRandomPassword() {
		// Eight digits give 10^8 possible values.
		return getRandomString(8);
	}
}
