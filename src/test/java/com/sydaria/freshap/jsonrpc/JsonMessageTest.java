/*
 * Exercises the JSON message layer without a server: restoring a stored LicenseResponse from its
 * text with constructFrom, building the LOGIN and CHPWD request bodies, reading a JSON-RPC reply
 * into a LoginResponse, and rejecting malformed JSON. Each stored or received text carries a
 * messageclass naming the response class, which the tests then cast to. The wrapper implementation
 * classes are assigned before each test, since every step here goes through JSonObjectWrapper or
 * JSonArrayWrapper.
 */
package com.sydaria.freshap.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvivo.freshap.util.JsonArrayWrapperAndroid;
import com.norvivo.freshap.util.JsonObjectWrapperAndroid;
import com.sydaria.freshap.jsonrpc.msg.LicenseResponse;
import com.sydaria.freshap.jsonrpc.msg.LoginRequest;
import com.sydaria.freshap.jsonrpc.msg.LoginResponse;
import com.sydaria.freshap.jsonrpc.msg.license.LicenseApplication;
import com.sydaria.freshap.jsonrpc.rpccalls.JsonChangePasswordRpc;
import com.sydaria.freshap.jsonrpc.rpccalls.JsonLoginRpc;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonMessageTest {

	@Before
	public void setWrappers() {
		// As FreshApApplication.onCreate sets them (its start is not needed here).
		JSonArrayWrapper.implementationClass = JsonArrayWrapperAndroid.class;
		JSonObjectWrapper.implementationClass = JsonObjectWrapperAndroid.class;
	}

	@Test
	public void storedLicenseResponseIsRestored() throws Exception {
		// Written with single quotes and turned into double quotes afterwards so the literal needs
		// no escaping; for that reason no value in it may contain an apostrophe.
		String stored = ("{'body':{'licenses':[{'modules':[{'version':'3','resourcePackage':'r','moduleClass':'m',"
				+ "'validTill':'2018-12-05','required':true,'modulePackage':'p'}],'packageName':'com.norvivo.posmobile',"
				+ "'validTill':'2019-12-12','variant':'TABLET','status':'INACTIVE','applicationName':'Pos',"
				+ "'version':'1.2','Fiskal1CardActive':true,'services':[{'code':'S1'}]}]},"
				+ "'messageclass':'com.sydaria.freshap.jsonrpc.msg.LicenseResponse'}").replace('\'', '"');

		LicenseResponse restored = (LicenseResponse) LicenseResponse.constructFrom(stored);
		LicenseApplication app = restored.getApplications().get("com.norvivo.posmobile");
		assertEquals("INACTIVE", app.getStatus());
		// Dates come back as objects, so both the licence-level and the module-level validTill are
		// checked by formatting them back with JsonUtil.dateToString.
		assertEquals("2019-12-12", JsonUtil.dateToString(app.getValidTill()));
		assertEquals("1.2", app.getVersion());
		assertTrue(app.getFiskal1CardActive());
		assertEquals("2018-12-05", JsonUtil.dateToString(app.getModules().get(0).getValidTill()));

		// Stored again and restored once more, it is the same text.
		String again = restored.toString();
		// Restoring the stored text and storing it again must give identical text, and the
		// services array, which no getter here reads, must still be there.
		assertEquals(again, LicenseResponse.constructFrom(again).toString());
		assertTrue(again.contains("\"services\":[{\"code\":\"S1\"}]"));
	}

	@Test
	public void loginCallsAreBuiltAndTheirReplyRead() throws Exception {
		LoginRequest request = new LoginRequest();
		request.setUsername("ana");
		request.setPassword("test1234");
		// getRequestJson gives the full request text: the method name comes from the rpc class and
		// the message sits under params.body.
		JSONObject sent = new JSONObject(new JsonLoginRpc(request).getRequestJson());
		assertEquals("LOGIN", sent.getString("method"));
		assertEquals("ana", sent.getJSONObject("params").getJSONObject("body").getString("username"));
		// The same LoginRequest serves as the body of the change-password call; only the method
		// name differs.
		JsonRpcCall chpwd = new JsonChangePasswordRpc(request);
		assertEquals("CHPWD", new JSONObject(chpwd.getRequestJson()).getString("method"));

		// A JSON-RPC 2.0 reply: the message is under result, and its messageclass decides the type
		// that getResponse returns.
		chpwd.parseResponse(("{'jsonrpc':'2.0','id':1,'result':{'messageclass':'com.sydaria.freshap.jsonrpc.msg.LoginResponse',"
				+ "'body':{'passed':true,'message':'k7Qm2x'}}}").replace('\'', '"'));
		LoginResponse reply = (LoginResponse) chpwd.getResponse();
		assertTrue(reply.isPassed());
		assertEquals("k7Qm2x", reply.getMessage());
	}

	@Test
	public void malformedTextIsAParseErrorNotAnEmptyWrapper() {
		// A truncated array must make the constructor throw JSonException rather than give an
		// empty wrapper.
		assertThrows(JSonException.class, () -> new JSonObjectWrapper("{\"licenses\":["));
	}
}
