/*
 * Builds a JSON-RPC call whose method is always "APK": the no-argument constructor attaches no
 * request, and the other also attaches the given ApplicationRequest.
 */
package com.sydaria.freshap.jsonrpc.rpccalls;

import com.sydaria.freshap.jsonrpc.JsonRpcCall;
import com.sydaria.freshap.jsonrpc.msg.ApplicationRequest;

public class JSonApplicationRpc extends JsonRpcCall{
    public static String METHOD = "APK";

    public JSonApplicationRpc(){
        super();
        super.setMethod(METHOD);
    }

    public JSonApplicationRpc(ApplicationRequest request){
        super();
        super.setMethod(METHOD);
        super.setRequest(request);
    }

}
