/*
 * Listener that receives the list of live preroll ad breaks once they arrive.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics;

import com.sky.core.player.addon.common.ads.AdBreakData;

import java.util.List;

public interface LivePrerollAdRepositoryListener {
    void onLivePrerollVmapAdBreaksReceived(List<? extends AdBreakData> adBreaks);
}
