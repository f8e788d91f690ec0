/*
 * Packs string pairs into a Bundle on a fresh Message with the given what code and sends it
 * through the reply Messenger. The single-pair overload builds a one-entry map and delegates.
 */
package com.norvivo.freshap.util;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Replies to the POS app (or any other client of the updater service's Messenger). The reply goes
 * to the given Messenger only: the request Message may already be recycled when an asynchronous
 * server reply arrives, so it is not read.
 */
public class PosCommsUtil {

    public static void sendMessage(Message request, Messenger replyTo, int what, String key, String value) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        sendMessage(request, replyTo, what, data);
    }

    public static void sendMessage(Message request, Messenger replyTo, int what, Map<String, String> data) {
        // arg1 and arg2 are always 0. A new Message is obtained because request is never read or
        // reused.
        Message clientMsg = Message.obtain(null, what, 0, 0);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        clientMsg.setData(bundle);
        try {
            replyTo.send(clientMsg);
        } catch (RemoteException e) {
            ACRAhandle.e(e);
            Log.d("PosCommsUtil", "not replied (RemoteException) " + e.getMessage());
        }
    }
}
