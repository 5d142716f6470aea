/*
 * Records a completed seek and the reason for it, with success always true.
 */
package com.solroria.main.events;

import com.solroria.adinsertion.SeekingReason;
import com.solroria.common.time.MilliSeconds;

public class SeekEvent {

  private final Boolean success;
  private final Long secondsSeekedTo;
  private final SeekingReason seekingReason;

  private SeekEvent(long milliseconds, SeekingReason seekingReason) {
    this.success = true;
    // Converts the incoming milliseconds once through MilliSeconds.asSeconds, so
    // getSecondsSeekedTo returns a Long count of seconds.
    this.secondsSeekedTo = new MilliSeconds(milliseconds).asSeconds();
    this.seekingReason = seekingReason;
  }

  public static SeekEvent createSuccessEvent(long milliseconds, SeekingReason seekingReason) {
    return new SeekEvent(milliseconds, seekingReason);
  }

  public Boolean getSuccess() {
    return success;
  }

  public Long getSecondsSeekedTo() {
    return secondsSeekedTo;
  }

  public SeekingReason getSeekingReason() {
    return seekingReason;
  }
}
