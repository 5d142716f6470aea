/*
 * Contract for the main-asset ad store, built on MediaTailorAdRepository. update receives the
 * linear and non-linear avails, a millisecond range, feature flags for ads on pause, frame ads,
 * infinite DVR and pre-initialization, the break source and a token. The lookup methods map
 * companion, non-linear and playhead-position data reported by the player back to Vmap and Vast
 * data. The companion-break and non-linear getters return non-null values. The timing-event,
 * position and empty-break lookups return nullable results, so callers must handle the case where
 * nothing matches. Listeners of type MediaTailorAdRepositoryListener are attached and detached
 * separately from data updates.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import kotlin.ranges.ClosedRange

/**
 * Repository for MediaTailor main asset ad data.
 */
internal interface MediaTailorMainAssetAdRepository : MediaTailorAdRepository {
    /**
     * Read-only to callers. A token value is supplied as the last argument of update, alongside
     * the avails.
     */
    val nextToken: String

    /**
     * Updates the repository with the given avails.
     *
     * @param responseAvails The list of [Avail] data.
     * @param responseNonLinearAvails The list of [NonLinearAvail] data.
     * @param rangeInMilliseconds The range of time to fetch Ads for.
     * @param isAdsOnPauseEnabled Whether Ad On Pause use cases are enabled.
     * @param isFrameAdsEnabled Whether Ad Overlays use cases are enabled.
     * @param isInfiniteDvrWindow Whether the DVR window is infinite.
     * @param adBreakSource The source of the Ad Break data.
     * @param disablePreInit Whether pre-initialization is disabled.
     *
     */
    fun update(
        responseAvails: List<Avail>,
        responseNonLinearAvails: List<NonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: SSAIAdBreakSource,
        nextToken: String,
    )

    /**
     * Returns a [VmapCompanionAdBreakData] related to the CompanionAd provided.
     * @param companionAdBreakData The [CompanionAdBreakData] was reported in the event.
     */
    fun getVmapCompanionAdBreakData(companionAdBreakData: CompanionAdBreakData): VmapCompanionAdBreakData

    /**
     * Returns the [VmapNonLinearAdData] that is related to the [NonLinearAdData] triggered.
     * @param nonLinearAdData:The [NonLinearAdData] that was triggered
     */
    fun getVmapNonLinearAdData(nonLinearAdData: NonLinearAdData): VmapNonLinearAdData

    /**
     * Returns a [MediaTailorCompanionAdTimingEvent] related to the companion ad data provided.
     * @param companionAdData The [CompanionAdData] to obtain the [VmapAdBreak], [VastAdData] and [VmapCompanionAdData]
     * @param companionAdBreakData The [CompanionAdBreakData] was reported in the event.
     */
    fun getCompanionAdTimingEventFor(
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ): MediaTailorCompanionAdTimingEvent?

    /**
     * Returns a [MediaTailorAdTimingEvent] related to the positionInMs provided.
     * @param positionInMs The positionInMs to get the [MediaTailorAdTimingEvent]
     */
    fun getAdPairAtPosition(positionInMs: Long): MediaTailorAdTimingEvent?

    /**
     * Returns the empty [VmapAdBreak] at the position provided.
     * @param positionInMs The position to look up the [VmapAdBreak]
     */
    fun getEmptyAdBreakAtPosition(positionInMs: Long): VmapAdBreak?

    fun addListener(listener: MediaTailorAdRepositoryListener)
    /**
     * Counterpart to addListener. Callers pass the same MediaTailorAdRepositoryListener instance
     * they registered in order to detach it.
     */
    fun removeListener(listener: MediaTailorAdRepositoryListener)
}
