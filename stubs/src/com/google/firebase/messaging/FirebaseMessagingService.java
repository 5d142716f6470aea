// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served): only the members the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives push messages: a start intent whose extras are a message is handed to
 * {@link #onMessageReceived}. Nothing delivers messages in this build.
 */
public class FirebaseMessagingService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent == null ? null : intent.getExtras();
    if (extras != null) {
      onMessageReceived(new RemoteMessage(extras));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onMessageReceived(RemoteMessage message) {
  }

  public void onNewToken(String token) {
  }
}
