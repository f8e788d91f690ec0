/*
 * Stand-in for the legacy updater app (package com.norvivo.updater), which cannot be had. Under
 * Robolectric it is the service that LegacyUUIDFetcher binds (action
 * com.norvivo.updater.Fiskal1UpdaterService): a Messenger that answers request 1 with reply 2
 * carrying the device UUID the legacy app keeps ("UUID"). The UUID is made once per stand-in.
 * HostApplication registers it before FreshApApplication.onCreate binds, as an installed legacy
 * app would be there before FreshAp starts; robolectric.properties names it as the application.
 */
package com.norvivo.freshap.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norvivo.freshap.FreshApApplication;

import org.robolectric.shadows.ShadowApplication;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class LegacyUpdaterStub {

    static final String PACKAGE = "com.norvivo.updater";
    static final String ACTION = "com.norvivo.updater.Fiskal1UpdaterService";
    static final int MSG_REQUEST_UUID = 1;
    static final int MSG_DELIVER_UUID = 2;

    /** The stand-in registered by the last HostApplication started. */
    public static LegacyUpdaterStub current;

    public final String uuid = UUID.randomUUID().toString();

    final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_REQUEST_UUID || msg.replyTo == null) return;
            Message reply = Message.obtain(null, MSG_DELIVER_UUID);
            Bundle data = new Bundle();
            data.putString("UUID", uuid);
            reply.setData(data);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    });

    /** Makes the legacy updater's service bindable in this Robolectric application. */
    public static void register(Application app) {
        LegacyUpdaterStub stub = new LegacyUpdaterStub();
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(PACKAGE).setAction(ACTION),
                new ComponentName(PACKAGE, ACTION), stub.messenger.getBinder());
        current = stub;
    }

    /** The application Robolectric starts: the legacy updater is installed before it binds. */
    public static class HostApplication extends FreshApApplication {
        @Override
        public void onCreate() {
            register(this);
            super.onCreate();
        }
    }
}
