// Stand-in for comScore's StreamingAnalytics (not served): the members the player SDK's comScore
// addon calls. It records the playback session's events in order ("createPlaybackSession",
// "setMetadata", "notifyPlay", ...) and the metadata last set, and sends nothing; every instance
// made is kept (getCreated).
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.List;

public class StreamingAnalytics {
  private static final List<StreamingAnalytics> created = new ArrayList<>();
  private final List<String> events = new ArrayList<>();

  public StreamingAnalytics() {
    synchronized (created) {
      created.add(this);
    }
  }

  /** Every StreamingAnalytics made so far, oldest first. */
  public static List<StreamingAnalytics> getCreated() {
    synchronized (created) {
      return new ArrayList<>(created);
    }
  }
  private Object metadata;

  public synchronized void createPlaybackSession() {
    events.add("createPlaybackSession");
  }

  public synchronized void setMetadata(ContentMetadata contentMetadata) {
    metadata = contentMetadata;
    events.add("setMetadata:content:" + contentMetadata.getMediaType());
  }

  public synchronized void setMetadata(AdvertisementMetadata advertisementMetadata) {
    metadata = advertisementMetadata;
    events.add("setMetadata:advertisement:" + advertisementMetadata.getMediaType());
  }

  public synchronized void notifyPlay() {
    events.add("notifyPlay");
  }

  public synchronized void notifyPause() {
    events.add("notifyPause");
  }

  public synchronized void notifyEnd() {
    events.add("notifyEnd");
  }

  public synchronized void notifySeekStart() {
    events.add("notifySeekStart");
  }

  public synchronized List<String> getEvents() {
    return new ArrayList<>(events);
  }

  public synchronized Object getMetadata() {
    return metadata;
  }
}
