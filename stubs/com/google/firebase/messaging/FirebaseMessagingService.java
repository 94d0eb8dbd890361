// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging.FirebaseMessagingService):
// the push service stand-in (FirebaseMessaging) calls onMessageReceived(message) for a message and
// onNewToken(token) for a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    void attach(Context context) {
        attachBaseContext(context);
    }

    /** A message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The device got a new token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
