// Stand-in for Adobe Experience Platform Mobile SDK's media tracker implementation (not served).
package com.adobe.marketing.mobile;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracker {@link Media#createTracker} makes. Nothing is sent to Adobe: the session's media,
 * playhead and calls are kept in memory. Calls outside a session are ignored, as the SDK does.
 */
public final class RecordingMediaTracker implements MediaTracker {
  private static final String TAG = "AdobeMedia";

  private final Map<String, ?> config;
  private Map<String, Object> sessionMedia;
  private double playhead;
  private Map<String, Object> qoe = new HashMap<>();
  private final List<String> calls = new ArrayList<>();

  RecordingMediaTracker(Map<String, ?> config) {
    this.config = config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
  }

  @Override
  public synchronized void trackSessionStart(Map<String, Object> mediaInfo, Map<String, String> contextData) {
    if (mediaInfo == null) {
      return;
    }
    sessionMedia = new HashMap<>(mediaInfo);
    playhead = 0;
    calls.clear();
    record("sessionStart " + mediaInfo.get(Media.KEY_NAME));
  }

  @Override
  public synchronized void trackPlay() {
    record("play");
  }

  @Override
  public synchronized void trackPause() {
    record("pause");
  }

  @Override
  public synchronized void trackComplete() {
    record("complete");
  }

  @Override
  public synchronized void trackSessionEnd() {
    record("sessionEnd");
    sessionMedia = null;
  }

  @Override
  public synchronized void trackEvent(Media.Event event, Map<String, Object> info, Map<String, String> contextData) {
    record(info == null ? event.name() : event.name() + " " + info.get(Media.KEY_NAME));
  }

  @Override
  public synchronized void updateCurrentPlayhead(double time) {
    if (sessionMedia != null) {
      playhead = time;
    }
  }

  @Override
  public synchronized void updateQoEObject(Map<String, Object> qoe) {
    if (sessionMedia != null && qoe != null) {
      this.qoe = new HashMap<>(qoe);
    }
  }

  @Override
  public synchronized void trackError(String errorId) {
    record("error " + errorId);
  }

  synchronized boolean inSession() {
    return sessionMedia != null;
  }

  synchronized double getPlayhead() {
    return playhead;
  }

  /** The last quality-of-experience data given in this session. */
  synchronized Map<String, Object> getQoE() {
    return Collections.unmodifiableMap(new HashMap<>(qoe));
  }

  /** The current session's calls, oldest first. */
  public synchronized List<String> getCalls() {
    return Collections.unmodifiableList(new ArrayList<>(calls));
  }

  private void record(String call) {
    if (sessionMedia == null) {
      return;
    }
    calls.add(call);
    Log.d(TAG, call + " at " + playhead);
  }
}
