// Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing delivers messages here. A run hands one over as the real service does: it calls
 * onMessageReceived (from a worker thread, where the real service calls it) with a message made
 * by RemoteMessage.Builder, and onNewToken with a new token.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
