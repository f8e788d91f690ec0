/*
 * Message handler whose send takes the service and request but does nothing.
 */
package com.norvivo.freshap.updater.freshapmsg;

import android.os.Message;

import com.norvivo.freshap.updater.Fiskal1UpdaterService;

public class FreshApMsg {
    public void send(Fiskal1UpdaterService fiskal1UpdaterService, Message msg) {
    }
}
