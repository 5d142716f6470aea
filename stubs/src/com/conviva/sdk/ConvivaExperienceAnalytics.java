// Stand-in for the Conviva video analytics SDK (com.conviva.sdk, not served): what the video and
// ad analytics share. Every call is recorded in order as "name" or "name:argument"
// (getEvents); nothing is sent.
package com.conviva.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConvivaExperienceAnalytics {

  /** Asks the player for its metrics (update()) or tells it something (update(String)). */
  public interface ICallback {
    void update();

    void update(String s);
  }

  private final List<String> events = new ArrayList<>();
  private ICallback callback;

  protected synchronized void record(String event) {
    events.add(event);
  }

  /** The calls made so far, oldest first. */
  public synchronized List<String> getEvents() {
    return new ArrayList<>(events);
  }

  public synchronized void setCallback(ICallback callback) {
    this.callback = callback;
  }

  /** Asks the player for its metrics through the callback, as the SDK does on its timer. */
  public void requestMetrics() {
    ICallback current;
    synchronized (this) {
      current = callback;
    }
    if (current != null) current.update();
  }

  public void reportPlaybackEvent(String eventName) {
    record("event:" + eventName);
  }

  public void reportPlaybackEvent(String eventName, Map<String, Object> attributes) {
    record("event:" + eventName);
  }

  public void release() {
    record("release");
  }
}
