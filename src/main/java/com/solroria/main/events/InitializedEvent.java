/*
 * Reports a successful initialization together with the Leap's video sources, kept as the same
 * list that was passed in.
 */
package com.solroria.main.events;

import com.solroria.common.models.leap.videosources.VideoSource;

import java.util.List;

public class InitializedEvent {

  private final List<VideoSource> videoSources;
  private final boolean success;

  /**
   * @param videoSources List of VideoSources within the Leap.
   */
  private InitializedEvent(List<VideoSource> videoSources) {
    // Only the success path exists, so success is always true.
    this.success = true;
    this.videoSources = videoSources;
  }

  /**
   * Static constructor for InitializedEvent.
   *
   * @param videoSources List of VideoSources within the Leap.
   * @return InitializedEvent containing the aforementioned information
   */
  public static InitializedEvent createSuccessEvent(List<VideoSource> videoSources) {
    return new InitializedEvent(videoSources);
  }

  /**
   * Boxes the primitive flag into a Boolean for callers.
   */
  public Boolean getSuccess() {
    return success;
  }

  public List<VideoSource> getVideoSources() {
    return this.videoSources;
  }
}
