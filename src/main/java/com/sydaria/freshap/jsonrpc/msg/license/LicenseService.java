/*
 * Holds one services entry as the text of the object it was read from, and toJSonObject parses
 * that text again, so the entry leaves as it came. An instance that was never read yields an empty
 * object.
 */
package com.sydaria.freshap.jsonrpc.msg.license;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;

/**
 * One licensed service of the "services" array, handed on to the POS app as it came.
 */
public class LicenseService extends JSonSerializable {

    private static final long serialVersionUID = 1L;

    private String json = "{}";

    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {
        return new JSonObjectWrapper(json);
    }

    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {
        json = obj.toString();
    }
}
