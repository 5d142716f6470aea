/*
 * Contract for the main-asset ad store, built on MediaTailorAdRepository. update receives the
 * linear and non-linear avails, a millisecond range, feature flags for ads on pause, frame ads,
 * infinite DVR and pre-initialization, the break source and a token. The lookup methods map
 * companion, non-linear and playhead-position data reported by the player back to Vmap and Vast
 * data. The timing-event, companion-break, non-linear,
 * position and empty-break lookups return nullable results, so callers must handle the case where
 * nothing matches. Listeners of type MediaTailorAdRepositoryListener are attached and detached
 * separately from data updates.
 *
 * Below it, the helpers for merging MediaTailor ad data into VMAP ad breaks and VAST ads, plus a
 * per-Tracking activation flag kept in MediaTailorMainAssetAdRepositoryImpl.trackingActivationStatusMap,
 * which every caller shares. The copy-based helpers return new objects, while updateMetaData and both
 * addTrackingEvents change the receiver's own fields or lists in place. addAdsAtTheEnd renumbers
 * only the appended ads.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorNonLinearAvail
import kotlin.ranges.ClosedRange

/**
 * Repository for MediaTailor main asset ad data.
 */
internal interface MediaTailorMainAssetAdRepository : MediaTailorAdRepository {
    /**
     * Read-only to callers. A token value is supplied as the last argument of update, alongside
     * the avails.
     */
    val nextToken: String?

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
        responseAvails: List<MediaTailorAvail>,
        responseNonLinearAvails: List<MediaTailorNonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: SSAIAdBreakSource,
        nextToken: String?,
    )

    /**
     * Returns a [VmapCompanionAdBreakData] related to the CompanionAd provided.
     * @param companionAdBreakData The [CompanionAdBreakData] was reported in the event.
     */
    fun getVmapCompanionAdBreakData(companionAdBreakData: CompanionAdBreakData): VmapCompanionAdBreakData?

    /**
     * Returns the [VmapNonLinearAdData] that is related to the [NonLinearAdData] triggered.
     * @param nonLinearAdData:The [NonLinearAdData] that was triggered
     */
    fun getVmapNonLinearAdData(nonLinearAdData: NonLinearAdData): VmapNonLinearAdData?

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

/**
 * Checks whether a [Tracking] is marked as activated in the beacon status map.
 *
 * @receiver The [Tracking] whose activation status will be checked.
 * @return `true` if the tracking has been activated, `false` otherwise.
 */
fun Tracking.isActivated(): Boolean {
    // A Tracking with no entry in the map counts as not activated, so nothing has to be registered
    // before it is read.
    return MediaTailorMainAssetAdRepositoryImpl.trackingActivationStatusMap[this] ?: false
}

/**
 * Sets the activation status of a [Tracking] by storing it in the beacon status map.
 *
 * @receiver The [Tracking] whose activation state will be updated.
 * @param activated `true` to mark as activated, `false` to mark as inactive.
 */
fun Tracking.setActivated(activated: Boolean) {
    MediaTailorMainAssetAdRepositoryImpl.trackingActivationStatusMap[this] = activated
}

/**
 * Updates the `totalAds` value in the [VastAdData.positionWithinAdBreak] field.
 *
 * If the `positionWithinAdBreak` is null, no update will be performed.
 * Otherwise, a new [AdPosition] is created with the updated total ad count.
 *
 * @param totalAds The total number of ads in the ad break.
 */
internal fun VastAdData.updateTotalAdCount(totalAds: Int): VastAdData {
    // If positionWithinAdBreak is null it stays null, and the returned copy differs from the
    // receiver only in totalAds.
    return this.copy(
        positionWithinAdBreak = this.positionWithinAdBreak?.copy(totalNumber = totalAds)
    )
}

/**
 * Copies metadata from one [VastAdData] to another.
 *
 * Here are all the fields to copy:
 *  - name
 *  - system
 *  - streamUrl
 *  - streamFormat
 *  - clickUrl
 *  - skipOffset
 *  - extensions
 *  - brightlineData
 */
internal fun VastAdData.updateMetaData(vastAdData: VastAdData?): VastAdData {
    // Mutates and returns the receiver itself; a null source leaves it unchanged. Null fields in
    // the source never overwrite existing values.
    vastAdData?.let {
        it.name?.let { name -> this.name = name }
        it.system?.let { system -> this.system = system }
        it.streamUrl?.let { streamUrl -> this.streamUrl = streamUrl }
        it.streamFormat?.let { streamFormat -> this.streamFormat = streamFormat }
        it.clickUrl?.let { clickUrl -> this.clickUrl = clickUrl }
        // skipOffset is converted with toLong before it is stored.
        it.skipOffset?.let { skipOffset -> this.skipOffset = skipOffset.toLong() }
        // Unlike the other fields, extensions is always replaced with no null check, so the
        // source's value wins even when it is empty or null.
        this.extensions = it.extensions
        it.brightlineData?.let { data -> this.brightlineData = data }
    }
    return this
}


/**
 * Appends a list of tracking events to the existing metadata of a [VastAdData].
 */
internal fun VastAdData.addTrackingEvents(trackingEvents: List<Tracking>?): VastAdData {
    // The contains check compares by equality, so an event already present is skipped. A duplicate
    // inside the incoming list is also added only once.
    trackingEvents?.forEach { event ->
        if (!this.trackingEvents.contains(event)) {
            this.trackingEvents.add(event)
        }
    }
    return this
}

/**
 * Adds a list of extra ads to the vmapAdBreak adList updating the [AdPosition]'s `totalAds` field.
 */
internal fun VmapAdBreak.addAdsAtTheEnd(adsAtEnd: List<VastAdData>): VmapAdBreak {
    // Example: 3 existing ads and 2 appended give 5. The appended ads get positions 3 and 4, while
    // the existing ads keep their position index and get the new totalAds.
    val newTotalAds = this.ads.size + adsAtEnd.size
    var adPositionCounter = this.ads.size // integer for creating new AdPosition. adsAtEnd index starts at 0 (always)
    val newAds = mutableListOf<VastAdData>().apply {
        addAll(this@addAdsAtTheEnd.ads.map { it.updateTotalAdCount(newTotalAds) })
        adsAtEnd.forEach { ad ->
            this.add(
                ad.copy(positionWithinAdBreak = ad.positionWithinAdBreak?.copy(adPositionCounter++, newTotalAds))
            )
        }
    }
    return this.copy(ads = newAds)
}

/**
 * Adds the vastAdBreak's tracking events to the vmap tracking events
 */
internal fun VmapAdBreak.addTrackingEvents(vastAdBreak: VmapAdBreak): VmapAdBreak {
    // apply works on the receiver's own trackingEvents list, so the original break also gains the
    // new events.
    val newExtraTrackingEvents = trackingEvents.apply {
        vastAdBreak.trackingEvents.forEach { event ->
            if (!this.contains(event)) {
                this.add(event)
            }
        }
    }
    // distinct also drops duplicates that were already in the receiver's list before the merge.
    return this.copy(trackingEvents = newExtraTrackingEvents.distinct().toMutableList())
}
