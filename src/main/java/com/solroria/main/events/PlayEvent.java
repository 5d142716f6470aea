/*
 * Signals the start of playback. It is built only through createSuccessEvent, and success is
 * always true.
 */
package com.solroria.main.events;

public class PlayEvent {

  private final Boolean success;

  private PlayEvent() {
    this.success = true;
  }

  public static PlayEvent createSuccessEvent() {
    return new PlayEvent();
  }

  public Boolean getSuccess() {
    return success;
  }
}
