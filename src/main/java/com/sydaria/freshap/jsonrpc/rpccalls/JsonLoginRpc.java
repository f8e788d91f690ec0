/*
 * Builds a JSON-RPC call whose method is always "LOGIN"; the no-argument constructor attaches no
 * request, and the other attaches the given LoginRequest.
 */
package com.sydaria.freshap.jsonrpc.rpccalls;

import com.sydaria.freshap.jsonrpc.JsonRpcCall;
import com.sydaria.freshap.jsonrpc.msg.LoginRequest;

public class JsonLoginRpc extends JsonRpcCall{
    public static String METHOD = "LOGIN";

    public JsonLoginRpc(){
        super();
        super.setMethod(METHOD);
    }

    public JsonLoginRpc(LoginRequest request){
        super();
        super.setMethod(METHOD);
        super.setRequest(request);
    }
}
