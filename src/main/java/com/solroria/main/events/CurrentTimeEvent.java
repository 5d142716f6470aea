/*
 * Wraps a CurrentContentTime and reads from it on every getter call, so later changes to that
 * object show through.
 */
package com.solroria.main.events;

import com.solroria.common.time.CurrentContentTime;

public class CurrentTimeEvent {
  private final CurrentContentTime currentTime;

  private CurrentTimeEvent(CurrentContentTime currentTime) {
    this.currentTime = currentTime;
  }

  public static CurrentTimeEvent create(CurrentContentTime currentTime) {
    return new CurrentTimeEvent(currentTime);
  }

  public float getCurrentTime() {
    return currentTime.getCurrentTime();
  }

  public float getContentTime() {
    return currentTime.getContentTime();
  }

  /**
   * Returns the previous playhead, not the current time.
   */
  public float getPlayHeader() {
    return currentTime.getPreviousPlayhead();
  }
}
