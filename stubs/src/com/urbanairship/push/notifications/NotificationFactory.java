// Stand-in for the Airship Android SDK's NotificationFactory (not served): only the members the app calls.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

/** The older way to build a push's notification: subclasses build it from the message. */
public abstract class NotificationFactory {
  private final Context context;

  public NotificationFactory(Context context) {
    this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
  }

  public Context getContext() {
    return context;
  }

  /** The notification to post for the message, or null to post none. */
  public abstract Notification createNotification(PushMessage message, int notificationId);
}
