// Stand-in for the Conviva video analytics SDK (com.conviva.sdk, not served): a content session.
// Records each call (see ConvivaExperienceAnalytics) and keeps the content info set so far.
package com.conviva.sdk;

import java.util.HashMap;
import java.util.Map;

public class ConvivaVideoAnalytics extends ConvivaExperienceAnalytics {
  private final Map<String, Object> contentInfo = new HashMap<>();

  public synchronized void reportPlaybackRequested(Map<String, Object> contentInfo) {
    if (contentInfo != null) this.contentInfo.putAll(contentInfo);
    record("playbackRequested");
  }

  public void reportPlaybackEnded() {
    record("playbackEnded");
  }

  public synchronized void setContentInfo(Map<String, Object> contentInfo) {
    if (contentInfo != null) this.contentInfo.putAll(contentInfo);
    record("contentInfo");
  }

  public void setPlayerInfo(Map<String, Object> playerInfo) {
    record("playerInfo");
  }

  public void reportAdBreakStarted(ConvivaSdkConstants.AdPlayer adPlayer, ConvivaSdkConstants.AdType adType) {
    record("adBreakStarted:" + adType);
  }

  public void reportAdBreakEnded() {
    record("adBreakEnded");
  }

  public void reportPlaybackError(String errorMessage, ConvivaSdkConstants.ErrorSeverity severity) {
    record("error:" + severity + ":" + errorMessage);
  }

  public void reportPlaybackMetric(String key, Object value) {
    record(key + ":" + value);
  }

  /** The content info reported so far (merged), e.g. "Conviva.assetName". */
  public synchronized Map<String, Object> getContentInfo() {
    return new HashMap<>(contentInfo);
  }
}
