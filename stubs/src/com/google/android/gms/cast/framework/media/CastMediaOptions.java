// Stand-in for Play services cast framework's CastMediaOptions (not served): only the members the app calls.
package com.google.android.gms.cast.framework.media;

/** Media settings: the notification and the expanded controller activity. */
public class CastMediaOptions {
  private final NotificationOptions notificationOptions;
  private final String expandedControllerActivityClassName;

  private CastMediaOptions(Builder builder) {
    this.notificationOptions = builder.notificationOptions;
    this.expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
  }

  public NotificationOptions getNotificationOptions() {
    return notificationOptions;
  }

  public String getExpandedControllerActivityClassName() {
    return expandedControllerActivityClassName;
  }

  public static final class Builder {
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    public Builder setNotificationOptions(NotificationOptions notificationOptions) {
      this.notificationOptions = notificationOptions;
      return this;
    }

    public Builder setExpandedControllerActivityClassName(String className) {
      this.expandedControllerActivityClassName = className;
      return this;
    }

    public CastMediaOptions build() {
      return new CastMediaOptions(this);
    }
  }
}
