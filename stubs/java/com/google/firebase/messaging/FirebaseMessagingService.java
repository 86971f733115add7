// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no pre-AndroidX
// firebase-messaging is served): a Service whose subclass handles incoming messages in
// onMessageReceived. Nothing delivers messages here; a caller passes a RemoteMessage directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
