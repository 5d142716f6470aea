/*
 * Reports how many frames were dropped over an elapsed span, measured in milliseconds.
 */
package com.solroria.main.events;

public class DroppedFramesEvent {
  int count;
  long elapsedMs;

  public DroppedFramesEvent(int count, long elapsedMs) {
    this.count = count;
    this.elapsedMs = elapsedMs;
  }

  public static DroppedFramesEvent newEvent(int count, long elapsedMs) {
    return new DroppedFramesEvent(count, elapsedMs);
  }

  /**
   * Narrows the count with intValue, so counts past Integer.MAX_VALUE wrap, and a null count
   * throws NullPointerException.
   */
  public static DroppedFramesEvent newEvent(Long count, long elapsedMs) {
    return new DroppedFramesEvent(count.intValue(), elapsedMs);
  }

  public int getCount() {
    return count;
  }

  public long getElapsedMs() {
    return elapsedMs;
  }
}
