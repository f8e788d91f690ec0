/*
 * Response message that bundles user records, a company record and a business place record under
 * the key constants declared here. readJson replaces all three fields with fresh objects before
 * filling them from the body. writeJson emits the users as an array and the company and business
 * place as nested objects.
 */
package com.sydaria.freshap.jsonrpc.msg;

import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JsonMessage;
import com.sydaria.freshap.jsonrpc.msg.initdata.InitDataBusinessPlace;
import com.sydaria.freshap.jsonrpc.msg.initdata.InitDataCompany;
import com.sydaria.freshap.jsonrpc.msg.initdata.InitDataUsers;

import java.util.Enumeration;
import java.util.Hashtable;

public class InitDataResponse extends JsonMessage {

	public static final String KEY_BUSINESS_PLACE = "business_place";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_USERS = "users";
	
	private Hashtable<String, InitDataUsers> users = new Hashtable<String, InitDataUsers>();
	private InitDataCompany company = new InitDataCompany();
	private InitDataBusinessPlace businessPlace = new InitDataBusinessPlace();
	
	public Hashtable<String, InitDataUsers> getUsers() {
		return users;
	}

	public void setUsers(Hashtable<String, InitDataUsers> users) {
		this.users = users;
	}
	
	public void addUser(boolean isAdmin, InitDataUsers user) {
		// All admins share the key "admin", so a second admin overwrites the first. Other users
		// get "user" plus the current table size: with only the admin present the size is 1, so
		// the next user is stored as "user1".
		this.users.put((isAdmin ? "admin" : "user"+this.users.size()), user);
	}

	public InitDataCompany getCompany() {
		return company;
	}

	public void setCompany(InitDataCompany company) {
		this.company = company;
	}

	public InitDataBusinessPlace getBusinessPlace() {
		return businessPlace;
	}

	public void setBusinessPlace(InitDataBusinessPlace businessPlace) {
		this.businessPlace = businessPlace;
	}

	@Override
	protected void readJson() throws JSonException {
		// Reset first so that a read replaces any earlier contents instead of merging with them.
		this.users = new Hashtable<String, InitDataUsers>();
		this.company = new InitDataCompany();
		this.businessPlace = new InitDataBusinessPlace();
		
		// Unlike "apks" and "licenses" in the other responses, "users" is read with no has()
		// check, and the same holds for company and business place below.
		JSonArrayWrapper jsonArray = body.getJSONArray(KEY_USERS);
		for (int i=0; i<jsonArray.length(); i++) {
			InitDataUsers user = new InitDataUsers();
			user.fromJSonObject(jsonArray.getJSONObject(i));
			addUser(user.isAdmin(), user);
		}
		
		company.fromJSonObject(body.getJSONObject(KEY_COMPANY));
		businessPlace.fromJSonObject(body.getJSONObject(KEY_BUSINESS_PLACE));
	}

	@Override
	protected void writeJson() throws JSonException {
		JSonArrayWrapper wrapper = new JSonArrayWrapper();
		// Enumeration order is unspecified, so after a round trip users may get different "userN"
		// keys than they had before.
		Enumeration<String> enumeration = users.keys();
		while (enumeration.hasMoreElements()) {
			wrapper.put(users.get(enumeration.nextElement()).toJSonObject());
		}
		body.put(KEY_USERS, wrapper);
		
		body.put(KEY_COMPANY, company.toJSonObject());
		body.put(KEY_BUSINESS_PLACE, businessPlace.toJSonObject());
	}
}
