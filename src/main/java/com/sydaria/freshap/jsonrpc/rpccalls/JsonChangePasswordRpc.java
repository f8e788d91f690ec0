/*
 * Builds a JSON-RPC call whose method is always "CHPWD"; the second constructor attaches a
 * LoginRequest, the same request type the login call uses.
 */
package com.sydaria.freshap.jsonrpc.rpccalls;

import com.sydaria.freshap.jsonrpc.JsonRpcCall;
import com.sydaria.freshap.jsonrpc.msg.LoginRequest;

public class JsonChangePasswordRpc extends JsonRpcCall{
    public static String METHOD = "CHPWD";

    public JsonChangePasswordRpc(){
        super();
        super.setMethod(METHOD);
    }

    public JsonChangePasswordRpc(LoginRequest request){
        super();
        super.setMethod(METHOD);
        super.setRequest(request);
    }
}
