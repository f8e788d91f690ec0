/*
 * Gets a device UUID from a bound service in the com.norvivo.updater package over Messenger IPC.
 * The constructor builds the reply Messenger and the ServiceConnection, and bindUpdaterService
 * must then be called to start the exchange. When the connection is made, it sends
 * MSG_REQUEST_UUID with replyTo set to the reply Messenger. A MSG_DELIVER_UUID reply carries the
 * value under the bundle key "UUID"; it is stored in the static deviceID and passed to
 * FreshApApplication.setDeviceLegacyUUID.
 */
package com.norvivo.freshap.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApApplication;

public class LegacyUUIDFetcher {

    /**
     * Command to the service to request UUID. Reply flags: NONE; data: NONE
     */
    static final int MSG_REQUEST_UUID = 1;

    /**
     * Command to the service to deliver UUID to activity.
     * Reply flags: NONE; data: UUID
     */
    static final int MSG_DELIVER_UUID = 2;

    /**
     * Shared across all instances; it keeps its previous value until a reply arrives.
     */
    public static String deviceID = "";

    private ServiceConnection mConnection;
    /**
     * Null until the service connects, and reset to null when the service disconnects.
     */
    private Messenger mService;
    private Messenger msgReciever;

    public LegacyUUIDFetcher() {
        Log.d("LegacyUUIDFetcher",": START");
        // The reply Handler is created with no Looper argument, so it binds to the constructing
        // thread's Looper; construction must run on a thread that has one, and replies are handled
        // on it.
        initServiceAndReceiver();
    }

    public void bindUpdaterService()
    {
        Intent serviceIntent = new Intent();
        // Naming the target package makes the intent explicit, which bindService needs on current
        // Android versions.
        serviceIntent.setPackage("com.norvivo.updater");
        serviceIntent.setAction("com.norvivo.updater.Fiskal1UpdaterService");
        // BIND_AUTO_CREATE starts the service if it is not running; a false result means nothing
        // was bound, no request is sent and deviceID keeps its current value.
        boolean bounded = FreshApApplication.freshApContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        Log.d("LegacyUUIDFetcher",": service bound: "+bounded);
    }

    private ServiceConnection initServiceAndReceiver() {
        // The receiver is built before the connection so that replyTo is already set when
        // onServiceConnected runs.
        msgReciever = initReciever();
        mConnection = initServiceConnection();
        return mConnection;
    }

    private Messenger initReciever() {
        return new Messenger(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DELIVER_UUID:
                        Log.d("LegacyUUIDFetcher", "Received from service: "
                                + msg.getData().getString("UUID"));
                        // Bundle.getString returns null if the reply has no "UUID" entry, so
                        // deviceID can become null.
                        deviceID = msg.getData().getString("UUID");
                        FreshApApplication.setDeviceLegacyUUID(deviceID);
                        break;
                    default:
                        // Other message codes go to the base Handler.
                        super.handleMessage(msg);
                }
            }

        });
    }

    private ServiceConnection initServiceConnection() {
        return new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d("LegacyUUIDFetcher", "LegacyUUIDFetcher: UPDATER SERVICE CONNECTED");
                mService = new Messenger(service);
                // The request carries no data; arg1 and arg2 are unused zeros.
                Message msg = Message.obtain(null, MSG_REQUEST_UUID, 0, 0);
                msg.replyTo = msgReciever;
                try {
                    mService.send(msg);
                } catch (RemoteException e) {
                    // A failed send is only reported, and the request is not retried, so deviceID
                    // stays unchanged.
                    ACRAhandle.e(e);
                }
            }

            public void onServiceDisconnected(ComponentName className) {
                Log.d("LegacyUUIDFetcher", "LegacyUUIDFetcher: UPDATER SERVICE DISCONNECTED");
                mService = null;
            }
        };
    }
}
