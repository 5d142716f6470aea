// Stand-in for the Airship Android SDK's PushManager (not served): only the members the app calls.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationProvider;

import java.util.Date;

/**
 * Push settings held on the device: user notifications, quiet time and the notification provider.
 * No push provider is registered here, so there is no push token.
 */
public class PushManager {
  private volatile boolean userNotificationsEnabled;
  private volatile boolean quietTimeEnabled;
  private volatile Date[] quietTimeInterval;
  private volatile NotificationProvider notificationProvider;

  public boolean getUserNotificationsEnabled() {
    return userNotificationsEnabled;
  }

  public void setUserNotificationsEnabled(boolean enabled) {
    userNotificationsEnabled = enabled;
  }

  public boolean isQuietTimeEnabled() {
    return quietTimeEnabled;
  }

  public void setQuietTimeEnabled(boolean enabled) {
    quietTimeEnabled = enabled;
  }

  /** Start and end of quiet time, or null when none was set. */
  public Date[] getQuietTimeInterval() {
    Date[] interval = quietTimeInterval;
    return interval == null ? null : new Date[] {new Date(interval[0].getTime()), new Date(interval[1].getTime())};
  }

  public void setQuietTimeInterval(Date startTime, Date endTime) {
    if (startTime == null || endTime == null) {
      throw new IllegalArgumentException("quiet time needs a start and an end");
    }
    quietTimeInterval = new Date[] {new Date(startTime.getTime()), new Date(endTime.getTime())};
  }

  /** The push provider's token; null, since no push provider is registered. */
  public String getPushToken() {
    return null;
  }

  public NotificationProvider getNotificationProvider() {
    return notificationProvider;
  }

  public void setNotificationProvider(NotificationProvider provider) {
    notificationProvider = provider;
  }
}
