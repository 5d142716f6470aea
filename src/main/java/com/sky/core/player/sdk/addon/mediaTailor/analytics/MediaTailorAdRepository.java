/*
 * Lookup interface that returns the timing event for one ad within a given ad break.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics;

import com.sky.core.player.addon.common.ads.AdBreakData;
import com.sky.core.player.addon.common.ads.AdData;

public interface MediaTailorAdRepository {
    MediaTailorAdTimingEvent getAdTimingEventFor(AdData adData, AdBreakData adBreakData);
}
