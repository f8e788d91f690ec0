/*
 * Calls FreshapServerRequestUtil's licence, application and init-data requests over real HTTP
 * against a FreshApServerStub running in the same JVM, and checks the parsed responses against the
 * stub's seeded data. Each test starts its own stub on a free port, then points F1URLConnection at
 * it through a system property, and undoes both afterwards. The JSON wrapper implementation
 * classes are assigned before the stub starts, so every request in a test already finds them.
 */
package com.norvivo.freshap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.stubs.FreshApServerStub;
import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.msg.ApplicationResponse;
import com.sydaria.freshap.jsonrpc.msg.InitDataResponse;
import com.sydaria.freshap.jsonrpc.msg.LicenseResponse;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;
import com.sydaria.freshap.jsonrpc.msg.license.LicenseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON-RPC calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FreshapServerRequestUtilTest {

	/**
	 * Fixed device uuid sent with every request; the stub answers for it, while an unrecognised
	 * uuid gets an error reply (see errorReplyIsJSonException).
	 */
	private static final String UUID = "0a1b2c3d-0000-4000-8000-000000000001";

	private FreshApServerStub server;

	@Before
	public void startServer() throws Exception {
		// As FreshApApplication.onCreate sets them (its start is not needed here).
		JSonArrayWrapper.implementationClass = JsonArrayWrapperAndroid.class;
		JSonObjectWrapper.implementationClass = JsonObjectWrapperAndroid.class;
		// Port 0 takes any free port, so the address is only known from url() after the start.
		server = FreshApServerStub.start(0);
		System.setProperty(F1URLConnection.SERVER_PROPERTY, server.url());
	}

	@After
	public void stopServer() {
		// The property is cleared before stopping so no later test in the same JVM reaches a
		// stopped server through a stale address.
		System.clearProperty(F1URLConnection.SERVER_PROPERTY);
		server.stop();
	}

	@Test
	public void licenseIsAnsweredNotActive() throws Exception {
		LicenseResponse response = FreshapServerRequestUtil.requestLicense(UUID);
		LicenseApplication pos = response.getApplications().get("com.norvivo.posmobile");
		assertEquals("INACTIVE", pos.getStatus());
		assertEquals("TABLET", pos.getVariant());
	}

	@Test
	public void apkListsTheCatalogue() throws Exception {
		ApplicationResponse response = FreshapServerRequestUtil.requestApplication(UUID);
		ApplicationApk pos = response.getApplications().get("com.norvivo.posmobile");
		assertEquals(42, pos.getVersion());
		// The stub builds apk paths from its own url, so the expected value changes with the port
		// chosen at start.
		assertEquals(server.url() + "/FreshApServerME/apk/pos.apk", pos.getApkPath());
		// The expected text keeps a tab, so the version info must pass through unchanged, control
		// characters included.
		assertEquals("Nova verzija blagajne\tIspravci", pos.getVersionInfo());
	}

	@Test
	public void initDataPassesUsersThrough() throws Exception {
		InitDataResponse response = FreshapServerRequestUtil.requestInitData(UUID);
		assertEquals("Ribarnica Ana d.o.o.", response.getCompany().getCompanyName());
		assertTrue(response.getUsers().get("admin").isAdmin());
		assertTrue(response.toString().contains("\"pin\":\"1234\""));
	}

	@Test
	public void errorReplyIsJSonException() throws Exception {
		try {
			FreshapServerRequestUtil.requestInitData("no-such-device");
			// Reached only if no exception is thrown; an exception other than JSonException is not
			// caught and fails the test as an error.
			fail();
		} catch (JSonException expected) {
			assertTrue(expected.getMessage().contains("unknown uuid"));
		}
	}
}
