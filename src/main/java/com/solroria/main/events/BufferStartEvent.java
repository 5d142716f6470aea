/*
 * Signals that buffering has started. The sole constructor sets success to true, so it never reads
 * false.
 */
package com.solroria.main.events;

public class BufferStartEvent {

  private final Boolean success;

  private BufferStartEvent() {
    this.success = true;
  }

  public static BufferStartEvent createSuccessEvent() {
    return new BufferStartEvent();
  }

  public Boolean getSuccess() {
    return success;
  }
}
