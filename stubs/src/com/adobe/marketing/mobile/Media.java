// Stand-in for Adobe Experience Platform Mobile SDK's Media (not served): only the members the app and the
// player SDK's media addon call.
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Media extension: makes trackers and the media, ad-break and ad objects they take. */
public final class Media {
  public static final Class<?> EXTENSION = Media.class;

  public static final String KEY_NAME = "media.name";
  public static final String KEY_ID = "media.id";
  public static final String KEY_LENGTH = "media.length";
  public static final String KEY_STREAM_TYPE = "media.streamtype";
  public static final String KEY_MEDIA_TYPE = "media.type";
  public static final String KEY_POSITION = "media.position";
  public static final String KEY_START_TIME = "media.starttime";
  public static final String KEY_BITRATE = "qoe.bitrate";
  public static final String KEY_STARTUP_TIME = "qoe.startuptime";
  public static final String KEY_FPS = "qoe.fps";
  public static final String KEY_DROPPED_FRAMES = "qoe.droppedframes";

  private Media() {
  }

  public enum MediaType {
    Video, Audio
  }

  public enum Event {
    AdBreakStart, AdBreakComplete, AdStart, AdComplete, AdSkip, ChapterStart, ChapterComplete, ChapterSkip,
    SeekStart, SeekComplete, BufferStart, BufferComplete
  }

  private static final List<RecordingMediaTracker> created = new ArrayList<>();

  /**
   * In this stub the tracker sends nothing to Adobe and only keeps its session's calls, playhead
   * and quality data in memory, unlike the SDK, whose trackers report media sessions to Adobe's
   * media service; each tracker is also added to a static list that is never cleared.
   */
  public static MediaTracker createTracker(Map<String, ?> config) {
    RecordingMediaTracker tracker = new RecordingMediaTracker(config);
    synchronized (created) {
      created.add(tracker);
    }
    return tracker;
  }

  /** The trackers made so far, oldest first (nothing is sent to Adobe: they keep their calls). */
  public static List<RecordingMediaTracker> getCreatedTrackers() {
    synchronized (created) {
      return new ArrayList<>(created);
    }
  }

  public static HashMap<String, Object> createMediaObject(String name, String id, double length, String streamType, MediaType mediaType) {
    HashMap<String, Object> media = new HashMap<>();
    media.put(KEY_NAME, name);
    media.put(KEY_ID, id);
    media.put(KEY_LENGTH, length);
    media.put(KEY_STREAM_TYPE, streamType);
    media.put(KEY_MEDIA_TYPE, mediaType);
    return media;
  }

  public static HashMap<String, Object> createAdBreakObject(String name, long position, double startTime) {
    HashMap<String, Object> adBreak = new HashMap<>();
    adBreak.put(KEY_NAME, name);
    adBreak.put(KEY_POSITION, position);
    adBreak.put(KEY_START_TIME, startTime);
    return adBreak;
  }

  public static HashMap<String, Object> createAdObject(String name, String id, long position, double length) {
    HashMap<String, Object> ad = new HashMap<>();
    ad.put(KEY_NAME, name);
    ad.put(KEY_ID, id);
    ad.put(KEY_POSITION, position);
    ad.put(KEY_LENGTH, length);
    return ad;
  }

  public static HashMap<String, Object> createChapterObject(String name, int position, double length, double startTime) {
    HashMap<String, Object> chapter = new HashMap<>();
    chapter.put(KEY_NAME, name);
    chapter.put(KEY_POSITION, position);
    chapter.put(KEY_LENGTH, length);
    chapter.put(KEY_START_TIME, startTime);
    return chapter;
  }

  public static HashMap<String, Object> createQoEObject(long bitrate, double startupTime, double fps, long droppedFrames) {
    HashMap<String, Object> qoe = new HashMap<>();
    qoe.put(KEY_BITRATE, bitrate);
    qoe.put(KEY_STARTUP_TIME, startupTime);
    qoe.put(KEY_FPS, fps);
    qoe.put(KEY_DROPPED_FRAMES, droppedFrames);
    return qoe;
  }
}
