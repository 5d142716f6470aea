// Stand-in for the Airship Android SDK's AirshipReceiver (not served): only the members the app calls.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

/**
 * Receives Airship's broadcasts and hands them to the callbacks below, which do nothing unless
 * overridden. The intent's action names the event; the push's bundle is the extra {@link #EXTRA_PUSH}.
 */
public class AirshipReceiver extends BroadcastReceiver {
  public static final String ACTION_CHANNEL_CREATED = "com.urbanairship.push.CHANNEL_CREATED";
  public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
  public static final String ACTION_CHANNEL_REGISTRATION_FAILED = "com.urbanairship.push.CHANNEL_REGISTRATION_FAILED";
  public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
  public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
  public static final String EXTRA_CHANNEL_ID = "channel_id";
  public static final String EXTRA_PUSH = "push";
  public static final String EXTRA_NOTIFICATION_POSTED = "notification_posted";
  public static final String EXTRA_NOTIFICATION_ID = "notification_id";
  public static final String EXTRA_NOTIFICATION_TAG = "notification_tag";
  public static final String EXTRA_BUTTON_ID = "button_id";

  /** A posted notification: its push and id. */
  public static class NotificationInfo {
    private final PushMessage message;
    private final int notificationId;
    private final String notificationTag;

    public NotificationInfo(PushMessage message, int notificationId, String notificationTag) {
      this.message = message;
      this.notificationId = notificationId;
      this.notificationTag = notificationTag;
    }

    public PushMessage getMessage() {
      return message;
    }

    public int getNotificationId() {
      return notificationId;
    }

    public String getNotificationTag() {
      return notificationTag;
    }
  }

  /** A tapped notification button. */
  public static class ActionButtonInfo {
    private final String buttonId;

    public ActionButtonInfo(String buttonId) {
      this.buttonId = buttonId;
    }

    public String getButtonId() {
      return buttonId;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent == null ? null : intent.getAction();
    if (action == null) {
      return;
    }
    Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH);
    PushMessage message = new PushMessage(pushBundle);
    switch (action) {
      case ACTION_CHANNEL_CREATED:
        onChannelCreated(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        break;
      case ACTION_CHANNEL_UPDATED:
        onChannelUpdated(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        break;
      case ACTION_CHANNEL_REGISTRATION_FAILED:
        onChannelRegistrationFailed(context);
        break;
      case ACTION_PUSH_RECEIVED:
        onPushReceived(context, message, intent.getBooleanExtra(EXTRA_NOTIFICATION_POSTED, false));
        break;
      // onReceive drops the value the onNotificationOpened callbacks return, and nothing is
      // launched here, unlike Airship's receiver, where returning false lets the SDK open the
      // app's launch activity.
      case ACTION_NOTIFICATION_OPENED:
        NotificationInfo info = new NotificationInfo(message,
            intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1), intent.getStringExtra(EXTRA_NOTIFICATION_TAG));
        String buttonId = intent.getStringExtra(EXTRA_BUTTON_ID);
        if (buttonId == null) {
          onNotificationOpened(context, info);
        } else {
          onNotificationOpened(context, info, new ActionButtonInfo(buttonId));
        }
        break;
      default:
        break;
    }
  }

  protected void onChannelCreated(Context context, String channelId) {
  }

  protected void onChannelUpdated(Context context, String channelId) {
  }

  protected void onChannelRegistrationFailed(Context context) {
  }

  protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
  }

  /** Returns true when the tap was handled. */
  protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
    return false;
  }

  /** Returns true when the button tap was handled. */
  protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
    return false;
  }
}
