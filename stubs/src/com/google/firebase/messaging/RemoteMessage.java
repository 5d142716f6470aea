// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served): only the members the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message read from a bundle: {@link #KEY_MESSAGE_ID} is its id, keys starting with
 * {@link #NOTIFICATION_PREFIX} make its notification, every other string extra is its data.
 */
public class RemoteMessage {
  public static final String KEY_MESSAGE_ID = "message_id";
  public static final String NOTIFICATION_PREFIX = "notification.";

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
  }

  public String getMessageId() {
    return bundle.getString(KEY_MESSAGE_ID);
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (!key.equals(KEY_MESSAGE_ID) && !key.startsWith(NOTIFICATION_PREFIX) && value instanceof String) {
        data.put(key, (String) value);
      }
    }
    return Collections.unmodifiableMap(data);
  }

  /** The notification part, or null when the message has only data. */
  public Notification getNotification() {
    String title = bundle.getString(NOTIFICATION_PREFIX + "title");
    String body = bundle.getString(NOTIFICATION_PREFIX + "body");
    return title == null && body == null ? null : new Notification(title, body);
  }

  /** A message's notification: title and body. */
  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
