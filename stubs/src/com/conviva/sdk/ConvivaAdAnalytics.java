// Stand-in for the Conviva video analytics SDK (com.conviva.sdk, not served): the ad session that
// goes with a content session. Records each call (see ConvivaExperienceAnalytics).
package com.conviva.sdk;

import java.util.Map;

public class ConvivaAdAnalytics extends ConvivaExperienceAnalytics {
  private final ConvivaVideoAnalytics videoAnalytics;

  ConvivaAdAnalytics(ConvivaVideoAnalytics videoAnalytics) {
    this.videoAnalytics = videoAnalytics;
  }

  /** Also records the call on the content session, as "ad:" + call, so one list keeps the order. */
  @Override
  protected void record(String event) {
    super.record(event);
    if (videoAnalytics != null) videoAnalytics.record("ad:" + event);
  }

  /** The content session this ad session belongs to (null if built before it). */
  public ConvivaVideoAnalytics getVideoAnalytics() {
    return videoAnalytics;
  }

  public void reportAdLoaded(Map<String, Object> adInfo) {
    record("adLoaded");
  }

  public void reportAdStarted(Map<String, Object> adInfo) {
    record("adStarted:" + (adInfo == null ? null : adInfo.get("c3.ad.id")));
  }

  public void reportAdEnded() {
    record("adEnded");
  }

  public void reportAdFailed(String error, Map<String, Object> adInfo) {
    record("adFailed:" + error);
  }

  public void reportAdMetric(String key, Object value) {
    record(key + ":" + value);
  }
}
