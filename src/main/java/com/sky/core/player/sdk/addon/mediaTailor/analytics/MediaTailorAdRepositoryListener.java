/*
 * Listener told about the linear ad breaks, non-linear ads and companion ad breaks after a change,
 * along with the timing source behind the change.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics;

import com.sky.core.player.addon.common.ads.SSAIAdBreakSource;
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak;
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData;
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData;

import java.util.Collection;

public interface MediaTailorAdRepositoryListener {
    void adBreakListDidChange(Collection<VmapAdBreak> added, Collection<VmapNonLinearAdData> removed, Collection<VmapCompanionAdBreakData> updated, SSAIAdBreakSource timingSource);
}
