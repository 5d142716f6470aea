/*
 * Signals a pause. createSuccessEvent is the only factory, and success is always true.
 */
package com.solroria.main.events;

public class PauseEvent {

  private final Boolean success;

  private PauseEvent() {
    this.success = true;
  }

  public static PauseEvent createSuccessEvent() {
    return new PauseEvent();
  }

  public Boolean getSuccess() {
    return success;
  }
}
