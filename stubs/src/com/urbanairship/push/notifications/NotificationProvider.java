// Stand-in for the Airship Android SDK's NotificationProvider (not served): only the members the app calls.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

/** Builds a push's notification: first its arguments, then the notification. */
public interface NotificationProvider {
  String DEFAULT_NOTIFICATION_CHANNEL = "com.urbanairship.default";

  NotificationArguments onCreateNotificationArguments(Context context, PushMessage message);

  NotificationResult onCreateNotification(Context context, NotificationArguments arguments);

  void onNotificationCreated(Context context, Notification notification, NotificationArguments arguments);
}
