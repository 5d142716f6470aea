// Stand-in for Play services cast's MediaQueueItem (not served): only the members the app calls.
package com.google.android.gms.cast;

/** One entry of the receiver's queue: the media, whether it starts by itself, and where. */
public final class MediaQueueItem {
  private final MediaInfo media;
  private final boolean autoplay;
  private final double startTime;

  private MediaQueueItem(Builder builder) {
    this.media = builder.media;
    this.autoplay = builder.autoplay;
    this.startTime = builder.startTime;
  }

  public MediaInfo getMedia() {
    return media;
  }

  public boolean getAutoplay() {
    return autoplay;
  }

  /** Seconds into the media where playback starts. */
  public double getStartTime() {
    return startTime;
  }

  public static class Builder {
    private final MediaInfo media;
    private boolean autoplay = true;
    private double startTime;

    public Builder(MediaInfo media) {
      if (media == null) {
        throw new IllegalArgumentException("media is required");
      }
      this.media = media;
    }

    public Builder setAutoplay(boolean autoplay) {
      this.autoplay = autoplay;
      return this;
    }

    public Builder setStartTime(double startTime) {
      if (startTime < 0 || Double.isNaN(startTime)) {
        throw new IllegalArgumentException("start time must be a non-negative number");
      }
      this.startTime = startTime;
      return this;
    }

    public MediaQueueItem build() {
      return new MediaQueueItem(this);
    }
  }
}
