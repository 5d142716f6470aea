/*
 * Read-only once built: newEvent is the only way to create one, and the getter returns the bitrate
 * unchanged.
 */
package com.solroria.main.events;

/**
 * Represents the current bitrate value used during playback
 */
public class BitrateEvent {
  private long bitrate;

  private BitrateEvent(long bitrate) {
    this.bitrate = bitrate;
  }

  public static BitrateEvent newEvent(long bitrate) {
    return new BitrateEvent(bitrate);
  }

  public long getBitrate() {
    return bitrate;
  }
}
