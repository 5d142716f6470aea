/*
 * Carries the resolved ad cues. The getter returns the same array it was given, not a copy.
 */
package com.solroria.main.events;

import com.solroria.main.ads.models.ResolvedAdCue;

public class AdCuesUpdatedEvent {
  private final ResolvedAdCue[] adCues;

  public AdCuesUpdatedEvent(ResolvedAdCue[] adCues) {
    this.adCues = adCues;
  }

  public ResolvedAdCue[] getAdCues() {
    return adCues;
  }
}
