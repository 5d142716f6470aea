// Stand-in for Play services cast framework's NotificationOptions (not served): only the members the app calls.
package com.google.android.gms.cast.framework.media;

/** The cast notification's settings: the activity a tap opens. */
public class NotificationOptions {
  private final String targetActivityClassName;

  private NotificationOptions(Builder builder) {
    this.targetActivityClassName = builder.targetActivityClassName;
  }

  public String getTargetActivityClassName() {
    return targetActivityClassName;
  }

  public static final class Builder {
    private String targetActivityClassName;

    public Builder setTargetActivityClassName(String className) {
      this.targetActivityClassName = className;
      return this;
    }

    public NotificationOptions build() {
      return new NotificationOptions(this);
    }
  }
}
