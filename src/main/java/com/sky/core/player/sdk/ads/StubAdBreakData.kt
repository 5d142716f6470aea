package com.sky.core.player.sdk.ads

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.scte35Parser.data.AdCue

/**
 * A placeholder ad break for a SCTE-35 cue when no ads are requested for it: no ads, a mid-roll
 * in the stream, starting at the cue's placement position and lasting the cue's duration.
 */
internal object StubAdBreakData {
    fun createStubAdBreakData(adCue: AdCue): AdBreakData = AdBreakData.Original(
        identifier = adCue.markerId.toString(),
        ads = emptyList(),
        totalDuration = adCue.duration,
        positionWithinStream = AdPosition(index = 0, totalNumber = 0, type = AdPositionType.MidRoll),
        playerType = AdPlayerType.Main,
        streamType = AdStreamType.InStream,
        startTime = adCue.placementPosition,
        eventSource = AdOrigin(AdType.CSAI, AdSource.VAM),
        cueDuration = adCue.duration,
    )
}
