/*
 * Signals that buffering has ended. The only constructor sets success to true, so getSuccess
 * always returns true.
 */
package com.solroria.main.events;

public class BufferEndEvent {

  private final Boolean success;

  private BufferEndEvent() {
    this.success = true;
  }

  public static BufferEndEvent createSuccessEvent() {
    return new BufferEndEvent();
  }

  public Boolean getSuccess() {
    return success;
  }
}
