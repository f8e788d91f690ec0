/*
 * Builds a JSON-RPC call whose method is always "LICENSE", optionally carrying a LicenseRequest
 * passed to the second constructor.
 */
package com.sydaria.freshap.jsonrpc.rpccalls;

import com.sydaria.freshap.jsonrpc.JsonRpcCall;
import com.sydaria.freshap.jsonrpc.msg.LicenseRequest;

public class JSonLicenseRpc extends JsonRpcCall{
    public static String METHOD = "LICENSE";

    public JSonLicenseRpc(){
        super();
        super.setMethod(METHOD);
    }

    public JSonLicenseRpc(LicenseRequest request){
        super();
        super.setMethod(METHOD);
        super.setRequest(request);
    }
}
