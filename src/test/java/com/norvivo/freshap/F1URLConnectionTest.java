/*
 * Checks how F1URLConnection picks its target. With the server property set, only the scheme and
 * host change while the path and query stay; without it the given URL is used as it stands.
 */
package com.norvivo.freshap;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class F1URLConnectionTest {

	private static final String URL = "https://rpc.example/FreshApServerME/JsonRpcServlet?uuid=u1";

	/**
	 * Clears the property after each test so that a value set here cannot leak into the next test.
	 */
	@After
	public void clearSetting() {
		System.clearProperty(F1URLConnection.SERVER_PROPERTY);
	}

	@Test
	public void settingReplacesSchemeAndHostOnly() throws Exception {
		System.setProperty(F1URLConnection.SERVER_PROPERTY, "http://127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080/FreshApServerME/JsonRpcServlet?uuid=u1",
				new F1URLConnection(URL).getConn().getURL().toString());
	}

	@Test
	public void withoutSettingTheUrlIsUsedAsWritten() throws Exception {
		assertEquals(URL, new F1URLConnection(URL).getConn().getURL().toString());
	}
}
