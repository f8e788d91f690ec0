/*
 * Builds a JSON-RPC call whose method is always "INIT_DATA": the no-argument constructor attaches
 * no request, and the other attaches an InitDataRequest.
 */
package com.sydaria.freshap.jsonrpc.rpccalls;

import com.sydaria.freshap.jsonrpc.JsonRpcCall;
import com.sydaria.freshap.jsonrpc.msg.InitDataRequest;

public class JsonInitDataRpc extends JsonRpcCall{
    public static String METHOD = "INIT_DATA";

    public JsonInitDataRpc(){
        super();
        super.setMethod(METHOD);
    }

    public JsonInitDataRpc(InitDataRequest request){
        super();
        super.setMethod(METHOD);
        super.setRequest(request);
    }
}
