// Stand-in for the Airship Android SDK's NotificationResult (not served): only the members the app calls.
package com.urbanairship.push.notifications;

import android.app.Notification;

/** A provider's answer: the notification to post. */
public class NotificationResult {
  private final Notification notification;

  private NotificationResult(Notification notification) {
    this.notification = notification;
  }

  public static NotificationResult notification(Notification notification) {
    return new NotificationResult(notification);
  }

  public Notification getNotification() {
    return notification;
  }
}
