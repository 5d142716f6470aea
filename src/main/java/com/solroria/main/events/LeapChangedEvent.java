/*
 * Carries the Leap that has just become current.
 */
package com.solroria.main.events;

import com.solroria.common.models.leap.Leap;

public class LeapChangedEvent {

  private Leap leap;

  public LeapChangedEvent(Leap leap) {
    this.leap = leap;
  }

  public Leap getLeap() {
    return leap;
  }
}
