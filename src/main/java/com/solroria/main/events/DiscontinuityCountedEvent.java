/*
 * Carries a discontinuity count. The public constructor and create build the same thing.
 */
package com.solroria.main.events;

public class DiscontinuityCountedEvent {
  private int count;

  public DiscontinuityCountedEvent (int count) {
    this.count = count;
  }

  public static DiscontinuityCountedEvent create(int count) {
    return new DiscontinuityCountedEvent(count);
  }

  public int getCount() {
    return count;
  }
}
