/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry here serves. It turns the
 * intents it is started with into the callbacks: a new token (from the FirebaseMessaging stand-in) goes to
 * onNewToken, a push (extras as RemoteMessage reads them) to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(FirebaseMessaging.EXTRA_NEW_TOKEN)) {
            onNewToken(intent.getStringExtra(FirebaseMessaging.EXTRA_NEW_TOKEN));
        } else if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
