/*
 * Callback interface for an ad addon: it reports ad tracking failures as throwables and hands over
 * received live preroll ad break lists.
 */
package com.sky.core.player.sdk.addon.mediaTailor;

import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak;

import java.util.List;

public interface MediaTailorAddonCallbackDelegate {
    void onAdvertTrackingFailed(Throwable throwable);

    void onLivePrerollVmapAdBreaksReceived(List<VmapAdBreak> adBreaks);
}
