// Stand-in for Play services cast's MediaInfo (not served): only the members the app calls.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What to play on the receiver: the content URL, its MIME type, stream type, metadata and tracks. */
public final class MediaInfo {
  public static final int STREAM_TYPE_NONE = 0;
  public static final int STREAM_TYPE_BUFFERED = 1;
  public static final int STREAM_TYPE_LIVE = 2;

  private final String contentId;
  private final String contentType;
  private final int streamType;
  private final MediaMetadata metadata;
  private final List<MediaTrack> mediaTracks;

  private MediaInfo(Builder builder) {
    this.contentId = builder.contentId;
    this.contentType = builder.contentType;
    this.streamType = builder.streamType;
    this.metadata = builder.metadata;
    this.mediaTracks = builder.mediaTracks;
  }

  public String getContentId() {
    return contentId;
  }

  public String getContentType() {
    return contentType;
  }

  public int getStreamType() {
    return streamType;
  }

  /** The metadata, or null when none was set. */
  public MediaMetadata getMetadata() {
    return metadata;
  }

  /** The tracks, or null when none were set. */
  public List<MediaTrack> getMediaTracks() {
    return mediaTracks;
  }

  public static class Builder {
    private final String contentId;
    private String contentType;
    private int streamType = STREAM_TYPE_BUFFERED;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks;

    public Builder(String contentId) {
      if (contentId == null) {
        throw new IllegalArgumentException("content id is required");
      }
      this.contentId = contentId;
    }

    public Builder setContentType(String contentType) {
      this.contentType = contentType;
      return this;
    }

    public Builder setStreamType(int streamType) {
      this.streamType = streamType;
      return this;
    }

    public Builder setMetadata(MediaMetadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
      this.mediaTracks = mediaTracks == null ? null : Collections.unmodifiableList(new ArrayList<>(mediaTracks));
      return this;
    }

    public MediaInfo build() {
      return new MediaInfo(this);
    }
  }
}
