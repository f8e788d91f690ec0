/*
 * Reads one entry of the users array: fromJSonObject takes the admin flag and keeps the whole
 * object as text, and toJSonObject parses that text again, so the entry goes out unchanged. Until
 * fromJSonObject has run, the text is an empty object and admin is false.
 */
package com.sydaria.freshap.jsonrpc.msg.initdata;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;

/**
 * One user of the "users" array. Only the admin flag is read here; the object is handed on to the
 * POS app as it came.
 */
public class InitDataUsers extends JSonSerializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_ADMIN = "admin";

    private String json = "{}";
    private boolean admin;

    public boolean isAdmin() {
        return admin;
    }

    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {
        return new JSonObjectWrapper(json);
    }

    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {
        admin = obj.getBoolean(KEY_ADMIN);
        json = obj.toString();
    }
}
