/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.
 * FirebaseMessagingService), which Maven Central does not serve. There is no push channel here: a
 * message reaches the app the way the real service hands it over, as an Intent that starts the
 * service; its string extras become the RemoteMessage passed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message received: " + message.getData());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // onMessageReceived runs on the main thread here, inside onStartCommand; Firebase's
            // service calls it on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bound to: messages come in through onStartCommand.
        return null;
    }
}
