/*
 * Pins SecurityUtil.getPasswordHash to a known SHA-1 hex digest of a password holding a non-ASCII
 * character, so its UTF-8 encoding is checked as well.
 */
package com.sydaria.freshap.server.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecurityUtilTest {

	@Test
	public void hashIsHexSha1OfUtf8PasswordAndSalt() {
		// sha1("lozinka\u010cPASSWORD_SALT_PLACEHOLDER" as UTF-8), computed outside Java
		assertEquals("46587372bd053d82a452872e19b792cd97f0765b", SecurityUtil.getPasswordHash("lozinka\u010c"));
	}
}
