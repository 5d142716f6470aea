// Stand-in for the Airship Android SDK's NotificationArguments (not served): only the members the app calls.
package com.urbanairship.push.notifications;

import com.urbanairship.push.PushMessage;

/** What a notification is posted with: its message, channel, id and tag. */
public class NotificationArguments {
  private final PushMessage message;
  private final String notificationChannelId;
  private final String notificationTag;
  private final int notificationId;
  private final boolean requiresLongRunningTask;

  private NotificationArguments(Builder builder) {
    this.message = builder.message;
    this.notificationChannelId = builder.notificationChannelId;
    this.notificationTag = builder.notificationTag;
    this.notificationId = builder.notificationId;
    this.requiresLongRunningTask = builder.requiresLongRunningTask;
  }

  public static Builder newBuilder(PushMessage message) {
    return new Builder(message);
  }

  public PushMessage getMessage() {
    return message;
  }

  public String getNotificationChannelId() {
    return notificationChannelId;
  }

  public String getNotificationTag() {
    return notificationTag;
  }

  public int getNotificationId() {
    return notificationId;
  }

  public boolean getRequiresLongRunningTask() {
    return requiresLongRunningTask;
  }

  public static class Builder {
    private final PushMessage message;
    private String notificationChannelId = NotificationProvider.DEFAULT_NOTIFICATION_CHANNEL;
    private String notificationTag;
    private int notificationId;
    private boolean requiresLongRunningTask;

    Builder(PushMessage message) {
      this.message = message;
    }

    public Builder setNotificationChannelId(String channelId) {
      this.notificationChannelId = channelId;
      return this;
    }

    public Builder setNotificationId(String tag, int id) {
      this.notificationTag = tag;
      this.notificationId = id;
      return this;
    }

    public Builder setRequiresLongRunningTask(boolean requiresLongRunningTask) {
      this.requiresLongRunningTask = requiresLongRunningTask;
      return this;
    }

    public NotificationArguments build() {
      return new NotificationArguments(this);
    }
  }
}
