// Stand-in for the Airship Android SDK's PushMessage (not served): only the members the app calls.
package com.urbanairship.push;

import android.os.Bundle;

/** A received push: its extras bundle, with the fields read from named extras. */
public class PushMessage {
  public static final String EXTRA_ALERT = "alert";
  public static final String EXTRA_TITLE = "title";
  public static final String EXTRA_CATEGORY = "category";
  public static final String EXTRA_STYLE = "style";
  public static final String EXTRA_NOTIFICATION_CHANNEL = "notification_channel";
  public static final String EXTRA_NOTIFICATION_TAG = "notification_tag";

  private final Bundle pushBundle;

  public PushMessage(Bundle pushBundle) {
    this.pushBundle = pushBundle == null ? new Bundle() : new Bundle(pushBundle);
  }

  public Bundle getPushBundle() {
    return pushBundle;
  }

  public String getAlert() {
    return pushBundle.getString(EXTRA_ALERT);
  }

  public String getTitle() {
    return pushBundle.getString(EXTRA_TITLE);
  }

  public String getCategory() {
    return pushBundle.getString(EXTRA_CATEGORY);
  }

  /** The style's JSON, or null when the push has none. */
  public String getStylePayload() {
    return pushBundle.getString(EXTRA_STYLE);
  }

  public String getNotificationTag() {
    return pushBundle.getString(EXTRA_NOTIFICATION_TAG);
  }

  /** The push's channel, or the given default when it names none. */
  public String getNotificationChannel(String defaultChannel) {
    String channel = pushBundle.getString(EXTRA_NOTIFICATION_CHANNEL);
    return channel == null || channel.isEmpty() ? defaultChannel : channel;
  }
}
