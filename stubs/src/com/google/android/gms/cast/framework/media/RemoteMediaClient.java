// Stand-in for Play services cast framework's RemoteMediaClient (not served): only the members the app calls.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls the session's media. No receiver is reached in this build: the client keeps the queue
 * on the device, plays the loaded item from its start time as the clock runs, and tells the
 * callbacks of each change.
 */
public class RemoteMediaClient {
  private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
  private final List<MediaQueueItem> queue = new ArrayList<>();
  private MediaQueueItem currentItem;
  private MediaStatus mediaStatus;
  private long[] activeTrackIds = new long[0];
  private long startPositionMs;
  private long startedAtElapsedMs;

  /** Told when the receiver's media, status or queue change. */
  public abstract static class Callback {
    public void onStatusUpdated() {
    }

    public void onMetadataUpdated() {
    }

    public void onQueueStatusUpdated() {
    }

    public void onPreloadStatusUpdated() {
    }

    public void onSendingRemoteMediaRequest() {
    }

    public void onAdBreakStatusUpdated() {
    }
  }

  /** The outcome of a media request. */
  public interface MediaChannelResult extends Result {
  }

  public void registerCallback(Callback callback) {
    if (callback != null && !callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  public void unregisterCallback(Callback callback) {
    callbacks.remove(callback);
  }

  /** The loaded media, or null before a load. */
  public synchronized MediaInfo getMediaInfo() {
    return currentItem == null ? null : currentItem.getMedia();
  }

  /** The player status, or null before a load. */
  public synchronized MediaStatus getMediaStatus() {
    return mediaStatus;
  }

  /** Milliseconds into the loaded media: its start time plus the time played since. */
  public synchronized long getApproximateStreamPosition() {
    if (mediaStatus == null) {
      return 0;
    }
    if (mediaStatus.getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
      return startPositionMs;
    }
    return startPositionMs + (SystemClock.elapsedRealtime() - startedAtElapsedMs);
  }

  /** Replaces the queue and loads the item at startIndex. */
  public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
    if (items == null || startIndex < 0 || startIndex >= items.length) {
      return result(new Status(2100, "no item at the start index"));
    }
    sendingRequest();
    synchronized (this) {
      queue.clear();
      queue.addAll(Arrays.asList(items));
      currentItem = items[startIndex];
      startPositionMs = (long) (currentItem.getStartTime() * 1000);
      startedAtElapsedMs = SystemClock.elapsedRealtime();
      int state = currentItem.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
      mediaStatus = new MediaStatus(state, MediaStatus.IDLE_REASON_NONE, activeTrackIds);
    }
    for (Callback callback : callbacks) {
      callback.onQueueStatusUpdated();
      callback.onMetadataUpdated();
      callback.onStatusUpdated();
    }
    return result(Status.RESULT_SUCCESS);
  }

  /** Adds the item at the end of the queue. */
  public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
    if (item == null) {
      return result(new Status(2100, "no item"));
    }
    sendingRequest();
    synchronized (this) {
      queue.add(item);
    }
    for (Callback callback : callbacks) {
      callback.onQueueStatusUpdated();
    }
    return result(Status.RESULT_SUCCESS);
  }

  /** Turns on the tracks with these ids and off the rest; needs loaded media. */
  public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
    if (trackIds == null) {
      throw new IllegalArgumentException("track ids are required");
    }
    synchronized (this) {
      if (mediaStatus == null) {
        return result(new Status(2100, "no media loaded"));
      }
      activeTrackIds = trackIds.clone();
      mediaStatus = new MediaStatus(mediaStatus.getPlayerState(), mediaStatus.getIdleReason(), activeTrackIds);
    }
    sendingRequest();
    for (Callback callback : callbacks) {
      callback.onStatusUpdated();
    }
    return result(Status.RESULT_SUCCESS);
  }

  /** Stops the loaded media: the player goes idle (interrupted) where it was. */
  public PendingResult<MediaChannelResult> stop() {
    synchronized (this) {
      if (mediaStatus == null) {
        return result(new Status(2100, "no media loaded"));
      }
      startPositionMs = getApproximateStreamPosition();
      mediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_INTERRUPTED, activeTrackIds);
    }
    sendingRequest();
    for (Callback callback : callbacks) {
      callback.onStatusUpdated();
    }
    return result(Status.RESULT_SUCCESS);
  }

  /** The queue's items, oldest first. */
  public synchronized List<MediaQueueItem> getQueueItems() {
    return new ArrayList<>(queue);
  }

  private void sendingRequest() {
    for (Callback callback : callbacks) {
      callback.onSendingRemoteMediaRequest();
    }
  }

  private static PendingResult<MediaChannelResult> result(Status status) {
    MediaChannelResult result = () -> status;
    return PendingResults.immediatePendingResult(result);
  }
}
