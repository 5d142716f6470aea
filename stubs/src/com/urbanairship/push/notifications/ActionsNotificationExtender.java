// Stand-in for the Airship Android SDK's ActionsNotificationExtender (not served): only the members the app calls.
package com.urbanairship.push.notifications;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.urbanairship.push.PushMessage;

/**
 * Adds a push's action buttons to its notification. Buttons come from Airship's registered button
 * groups, which this build does not have, so no button is added.
 */
public class ActionsNotificationExtender implements NotificationCompat.Extender {
  private final Context context;
  private final PushMessage message;
  private final int notificationId;

  public ActionsNotificationExtender(Context context, PushMessage message, int notificationId) {
    this.context = context;
    this.message = message;
    this.notificationId = notificationId;
  }

  public ActionsNotificationExtender(Context context, NotificationArguments arguments) {
    this(context, arguments.getMessage(), arguments.getNotificationId());
  }

  @Override
  public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
    return builder;
  }
}
