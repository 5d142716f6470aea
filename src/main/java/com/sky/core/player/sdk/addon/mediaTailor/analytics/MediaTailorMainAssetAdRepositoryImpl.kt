/*
 * Holds the ad breaks reported in MediaTailor tracking responses and answers lookups by playback
 * position or by ad identifiers. Each update merges linear avails, double-box avails, pause ads
 * and frame companion avails into maps keyed by id, and carries tracking activation over from any
 * earlier copy of a break. It then drops breaks that vanished from a full response, or that end
 * before the range of a partial one. Whenever linear breaks or their tracking change, an index of
 * per-ad time ranges is rebuilt, and the position queries scan that index. Listeners are told
 * after each update that changed something or came from the manifest source, and activation
 * statuses live in a companion-level map shared by every instance.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.util.Collections
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorNonLinearAvail

import java.util.concurrent.ConcurrentHashMap as ConcurrentMap

/**
 * deviceContext is read only for its platform name, which is passed to each avail when it is
 * turned into a break.
 */
internal class MediaTailorMainAssetAdRepositoryImpl (
    private val deviceContext: DeviceContext,
): MediaTailorMainAssetAdRepository {
    /**
     * Set from every update call, including to null, before any avail is processed, so it changes
     * even when nothing else does.
     */
    override var nextToken: String? = null
        private set

    /**
     * This runs on every construction, and the map lives in the companion object, so a new
     * instance also discards statuses recorded through any earlier instance.
     */
    init {
        trackingActivationStatusMap = mutableMapOf()
    }

    /**
     * Listeners are notified in the order they were added. The same listener added twice is
     * notified twice, and each removeListener call drops one occurrence.
     */
    private val listeners = ArrayList<MediaTailorAdRepositoryListener>()

    // Store detected Ad Breaks
    private val adBreakIdToVmapAdBreakMap = ConcurrentMap<String, VmapAdBreak>()

    // Store the Ad pairs by start and end position
    private var timeRangeToAdDataMap = ConcurrentMap<ClosedRange<Long>, MediaTailorAdTimingEvent>()

    /**
     * Holds breaks that have no ads, keyed by a window around their start time. It is replaced as
     * a whole together with timeRangeToAdDataMap.
     */
    private var timeRangeToEmptyAdBreakMap = ConcurrentMap<ClosedRange<Long>, VmapAdBreak>()

    // Store non Linear Ad break
    private var vmapNonLinearAdDataList: List<VmapNonLinearAdData> = emptyList()

    // Store companion ad break
    private val adBreakIdToVmapCompanionAdBreakMap = ConcurrentMap<String, VmapCompanionAdBreakData>()

    /**
     * Double-box avails are merged into the linear list first. Linear breaks are then reconciled
     * and the position index rebuilt, followed by pause ads and, only when hasCompanionAds is
     * true, companion breaks. All three steps are computed before the check, so a change in one
     * never skips the others.
     */
    override fun update(
        responseAvails: List<MediaTailorAvail>,
        responseNonLinearAvails: List<MediaTailorNonLinearAvail>,
        range: ClosedRange<Long>?,
        isPaused: Boolean,
        hasCompanionAds: Boolean,
        isPartialUpdate: Boolean,
        isLiveUpdate: Boolean,
        adBreakSource: SSAIAdBreakSource,
        nextToken: String?
    ) {
        this.nextToken = nextToken

        // The list is copied because the double-box replacement below changes it, and the copy is
        // later treated as the full set of avails that a non-partial update keeps.
        val allAvails = responseAvails.toMutableList()
        val doubleBoxAvails = responseNonLinearAvails.asSequence()
            .filter { it.isDoubleBoxAdBreak() }
            .mapTo(ArrayList<MediaTailorAvail>()) { it.toDoubleBoxMediaTailorAvail() }
        // A double-box avail replaces any linear avail with the same availId. For example, linear
        // ids 1 and 2 plus a double-box avail with id 2 leave avail 1 and the converted avail 2,
        // so each id yields one break.
        allAvails.removeAll { avail -> doubleBoxAvails.any { it.availId == avail.availId } }
        allAvails.addAll(doubleBoxAvails)

        val availsListChanged = updateLinearAvails(allAvails, range, isPartialUpdate, isLiveUpdate, deviceContext.platformName)
        val nonLinearAvailsListChanged = updateNonLinearAvails(isPaused, responseNonLinearAvails)
        val companionAvailsListChange = if (hasCompanionAds) updateCompanionAds(responseNonLinearAvails, range, isPartialUpdate) else false

        // Updates with the MANIFEST source always notify listeners, even when none of the three
        // steps reported a change.
        if (availsListChanged || nonLinearAvailsListChanged || companionAvailsListChange || adBreakSource == SSAIAdBreakSource.MANIFEST) {
            listeners.forEach {
                it.adBreakListDidChange(adBreakIdToVmapAdBreakMap.values, vmapNonLinearAdDataList, adBreakIdToVmapCompanionAdBreakMap.values, adBreakSource)
            }
        }
    }

    /**
     * Returns true when a frame avail was added or stored with a different ad count, or when a
     * break was dropped. A full update drops breaks missing from the response, and a partial one
     * drops breaks ending before range.start.
     */
    private fun updateCompanionAds(
        responseNonLinearAvails: List<MediaTailorNonLinearAvail>,
        range: ClosedRange<Long>?,
        isPartialUpdate: Boolean
    ): Boolean {
        var companionAvailsListChange = false
        val (companionAdsAdded) = storeCompanionAds(responseNonLinearAvails)
        val companionAdsRemoved = if (!isPartialUpdate) {
            removeAbsentCompanionAdBreaks(responseNonLinearAvails)
        } else {
            pruneOutOfRangeCompanionAdBreaks(range)
        }
        if (companionAdsAdded || companionAdsRemoved) {
            companionAvailsListChange = true
        }
        return companionAvailsListChange
    }

    /**
     * Returns whether the set or size of breaks changed. A change in tracking only is not reported
     * to listeners, but it still forces the index to be rebuilt, because the index holds the break
     * objects that were just replaced.
     */
    private fun updateLinearAvails(
        allAvails: MutableList<MediaTailorAvail>,
        range: ClosedRange<Long>?,
        isPartialUpdate: Boolean,
        isLiveUpdate: Boolean,
        platformName: String
    ): Boolean {
        var availsListChanged = false
        val mutateAvailsResult =  mutateAvails(allAvails, platformName, isLiveUpdate)
        if (mutateAvailsResult.first) { availsListChanged = true }
        val updateTimeRange = mutateAvailsResult.second
        // A full response is authoritative, so breaks it lacks are removed. A partial response
        // covers only a window, so only breaks ending before that window are pruned, and a null
        // range prunes nothing.
        if (!isPartialUpdate) {
            val removedAvailIds = removeAbsentAdBreaks(allAvails)
            if (removedAvailIds) { availsListChanged = true }
        } else {
            val prunedAvailsResult = pruneOutOfRangeAdBreaks(range)
            if (prunedAvailsResult) { availsListChanged = true }
        }
        if (availsListChanged || updateTimeRange) {
            updateTimeRangeToAdDataMap()
        }
        return availsListChanged
    }

    /**
     * Replaces the stored non linear ads when a paused request returns a different number of them.
     *
     * @return true if the stored non linear ads changed.
     */
    private fun updateNonLinearAvails(requestIsPaused: Boolean, responseNonLinearAvails: List<MediaTailorNonLinearAvail>): Boolean {
        // Only paused requests refresh the pause ads. Other requests leave the stored list
        // untouched, so it persists until a paused response yields a different count.
        if (requestIsPaused) {
            val newAdsOnPause =  responseNonLinearAvails.asSequence()
                .filter { it.isPauseAdBreak }
                .flatMap { it.makeVmapNonLinearAdDataList() }
                .toList()

            if (vmapNonLinearAdDataList.size != newAdsOnPause.size) {
                vmapNonLinearAdDataList = newAdsOnPause
                return true
            }
        }
        return false
    }

    /**
     * Drops companion breaks whose id is absent from the response. It compares against every
     * non-linear avail, not only frame ones, and leaves the activation map untouched.
     */
    private fun removeAbsentCompanionAdBreaks (availsResponse: List<MediaTailorNonLinearAvail>): Boolean {
        var adBreaksChanged = false

        with(Collections) {
            adBreakIdToVmapCompanionAdBreakMap.keys.filteredForEach({ availId ->
                availsResponse.none { it.availId == availId }
            }) { goneAvailId ->
                adBreakIdToVmapCompanionAdBreakMap.remove(goneAvailId)
                adBreaksChanged = true
            }
        }

        return adBreaksChanged
    }

    /**
     * Returns (added, changed). A known break with the same ad count is replaced only when some
     * ad's set of tracking events differs. A new break, or one whose ad count differs, is always
     * stored and counts as added.
     */
    private fun storeCompanionAds (availsResponse: List<MediaTailorNonLinearAvail>): Pair<Boolean, Boolean> {
        var adBreakAdded = false
        var adBreakChanged = false

        // Detect changes in the list of Avails in the response and make changes accordingly
        availsResponse.filter { it.isFrameAdBreak() }.forEach { availDto ->
            val oldAvail = adBreakIdToVmapCompanionAdBreakMap[availDto.availId]
            if (oldAvail != null && oldAvail.ads.size == availDto.nonLinearAdsList.size) {
                if (adTrackingUrlsChanged(oldAvail.ads, availDto.makeVmapCompanionAdBreakData().ads)) {
                    // Preserve the activation status of any media tracker calls we might have
                    // made before updating the map with the new list of calls
                    val updatedCompanionAdBreak = availDto.makeVmapCompanionAdBreakData()
                    preserveCompanionAdBreakTrackingStatus(
                        oldAdBreak = oldAvail,
                        incomingAdBreak = updatedCompanionAdBreak
                    )
                    adBreakIdToVmapCompanionAdBreakMap[availDto.availId] = updatedCompanionAdBreak
                    adBreakChanged = true
                }
            } else {
                val newCompanionAdBreak = availDto.makeVmapCompanionAdBreakData()
                // A break whose ad count changed is still a replacement, so earlier activations
                // carry over before it is stored.
                if (oldAvail != null) {
                    preserveCompanionAdBreakTrackingStatus(
                        oldAdBreak = oldAvail,
                        incomingAdBreak = newCompanionAdBreak
                    )
                }
                adBreakIdToVmapCompanionAdBreakMap[availDto.availId] = newCompanionAdBreak
                adBreakAdded = true
            }
        }

        return Pair(adBreakAdded, adBreakChanged)
    }

    /**
     * Every event of the old break whose entry in the shared map is true gets its equal event in
     * the incoming break set activated. Ads are paired by adId, so ads new to the break start
     * unactivated.
     */
    private fun preserveCompanionAdBreakTrackingStatus(
        oldAdBreak: VmapCompanionAdBreakData,
        incomingAdBreak: VmapCompanionAdBreakData
    ) {
        // Preserve original activation status with the new tracking codes to avoid double logging
        with(Collections) {
            oldAdBreak.trackingEvents.filteredForEach({ trackingActivationStatusMap[it] == true }) { trackingEvent ->
                incomingAdBreak.trackingEvents.find { tracking ->
                    trackingEvent == tracking
                }?.setActivated(true)
            }
        }

        oldAdBreak.ads.forEach { oldAdData ->
            incomingAdBreak.ads.find { it.adId == oldAdData.adId }?.let {
                preserveCompanionAdTrackingStatus(oldAdData, it)
            }
        }
    }

    /**
     * Per-ad step of the break-level copy; old events with no equal counterpart in the incoming ad
     * are skipped.
     */
    private fun preserveCompanionAdTrackingStatus(
        oldAdData: VmapCompanionAdData,
        incomingAdData: VmapCompanionAdData
    ) {
        // Preserve original activation status with the new tracking codes to avoid double logging
        with(Collections) {
            oldAdData.trackingEvents.filteredForEach({ trackingActivationStatusMap[it] == true }) { trackingEvent ->
                incomingAdData.trackingEvents.find { tracking ->
                    trackingEvent == tracking
                }?.setActivated(true)
            }
        }
    }

    /**
     * Both position indexes are built from scratch in fresh maps and assigned to the fields only
     * once complete.
     */
    private fun updateTimeRangeToAdDataMap() {
        val mediaTailorAdMap = ConcurrentMap<ClosedRange<Long>, MediaTailorAdTimingEvent>()
        val vmapAdBreakMap = ConcurrentMap<ClosedRange<Long>, VmapAdBreak>()

        // For all the detected Ad Breaks, splice them in per Advert basis
        adBreakIdToVmapAdBreakMap.values.forEach { vmapAdBreak ->

            if (vmapAdBreak.ads.isEmpty()) {
                // An empty break at startTime 60000 is indexed as 59000 until 61000, so
                // getEmptyAdBreakAtPosition finds it for any position from 59000 to 60999.
                vmapAdBreakMap[(vmapAdBreak.startTime - 1000) until (vmapAdBreak.startTime + 1000)] = vmapAdBreak
            }
            var offsetTime = 0L

            // Ads are laid end to end from the break start. A break at 10000 with ads lasting
            // 15000 and 30000 gives 10000 until 25000 and 25000 until 55000, so a position equal
            // to one ad's end belongs to the next ad.
            vmapAdBreak.ads.forEach { ad ->
                val adStartTime = vmapAdBreak.startTime + offsetTime
                val adEndTime = adStartTime + ad.duration
                mediaTailorAdMap[adStartTime until adEndTime] = MediaTailorAdTimingEvent(vmapAdBreak, ad)
                offsetTime += ad.duration
            }
        }

        timeRangeToAdDataMap = mediaTailorAdMap
        timeRangeToEmptyAdBreakMap = vmapAdBreakMap
    }

    override fun addListener(listener: MediaTailorAdRepositoryListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: MediaTailorAdRepositoryListener) {
        listeners.remove(listener)
    }

    /**
     * Removes breaks whose id is missing from the response. First it deletes the activation
     * entries of the break's own events and of each of its ads, so the shared map does not keep
     * statuses for breaks no longer held.
     */
    private fun removeAbsentAdBreaks(availsResponse: List<MediaTailorAvail>): Boolean {
        var linearAdBreakMapChanged = false

        with(Collections) {
            adBreakIdToVmapAdBreakMap.keys.filteredForEach({ availId ->
                availsResponse.none { it.availId == availId }
            }) { goneAvailId ->
                // Forget the activation status of the tracking events of the removed ad break
                adBreakIdToVmapAdBreakMap[goneAvailId]?.let { adBreak ->
                    trackingActivationStatusMap.keys.removeAll(
                        adBreak.trackingEvents.toSet()
                    )

                    adBreak.ads.forEach { adData ->
                        trackingActivationStatusMap.keys.removeAll(
                            adData.trackingEvents.toSet()
                        )
                    }
                }

                adBreakIdToVmapAdBreakMap.remove(goneAvailId)
                linearAdBreakMapChanged = true
            }
        }

        return linearAdBreakMapChanged
    }

    /**
     * A break is pruned only when its start plus totalDuration falls before range.start. With a
     * range starting at 50000, a break at 20000 with totalDuration 25000 ends at 45000 and is
     * removed.
     */
    private fun pruneOutOfRangeAdBreaks(range: ClosedRange<Long>?): Boolean {
        var adBreakChanged = false
        if (range == null) {
            return false
        }

        adBreakIdToVmapAdBreakMap.entries.forEach { (key, value) ->
            if (value.startTime + value.totalDuration < range.start) {
                adBreakIdToVmapAdBreakMap.remove(key)
                adBreakChanged = true
            }
        }
        return adBreakChanged
    }

    /**
     * Companion start and duration are multiplied by 1000 before comparing with range.
     * startTimeInSeconds 30 and durationInSeconds 15 give 45000, which is pruned for a range
     * starting at 50000.
     */
    private fun pruneOutOfRangeCompanionAdBreaks(range: ClosedRange<Long>?): Boolean {
        var adBreakChanged = false
        if (range == null) {
            return false
        }

        adBreakIdToVmapCompanionAdBreakMap.entries.forEach { (key, value) ->
            if ((value.startTimeInSeconds + value.durationInSeconds) * 1000 < range.start) {
                adBreakIdToVmapCompanionAdBreakMap.remove(key)
                adBreakChanged = true
            }
        }
        return adBreakChanged
    }

    /**
     * Returns true only if some old ad has a counterpart with the same adId whose tracking events
     * differ as a set. Ads missing from the new list, reordered or repeated events, and an empty
     * old list all count as unchanged.
     */
    private fun adTrackingUrlsChanged(oldAdList: List<VmapCompanionAdData>, newAdList: List<VmapCompanionAdData>): Boolean {
        if (oldAdList.isEmpty()) {
            return false
        }

        return oldAdList.all { adData ->
            val newAdData = newAdList.find { it.adId == adData.adId }
            newAdData == null || adData.trackingEvents.toSet() == newAdData.trackingEvents.toSet()
        }.not()
    }

    /**
     * Same rule as adTrackingUrlsChanged, applied to linear ads.
     */
    private fun isAdTrackingUrlsChanged(oldAdList: List<VastAdData>, newAdList: List<VastAdData>): Boolean {
        if (oldAdList.isEmpty()) {
            return false
        }

        return oldAdList.all { adData ->
            val newAdData = newAdList.find { it.adId == adData.adId }
            newAdData == null || adData.trackingEvents.toSet() == newAdData.trackingEvents.toSet()
        }.not()
    }

    /**
     * Returns (adBreaksChanged, isTrackingDataChanged). An unknown id is stored as it arrives and
     * sets both flags. A known id is merged so that ads already held keep their order, each
     * updated from the matching response ad, and ads seen for the first time are appended after
     * them.
     */
    private fun mutateAvails(
        responseAvails: MutableList<MediaTailorAvail>,
        platformName: String,
        isLiveUpdate: Boolean
    ): Pair<Boolean, Boolean> {
        val newAvails = responseAvails.map { avail ->
            avail.vmapAdBreak(platformName, isLiveUpdate)
        }

        var adBreaksChanged = false
        var isTrackingDataChanged = false

        // Detect changes in the list of Ad breaks in respect to time range and # of ads in an ad break
        newAvails.forEach { newAvail ->
            val oldAvail = adBreakIdToVmapAdBreakMap[newAvail.identifier]

            if (oldAvail == null) {
                adBreakIdToVmapAdBreakMap[newAvail.identifier] = newAvail
                adBreaksChanged = true
                isTrackingDataChanged = true
            }

            oldAvail?.let { oldAdBreak ->
                val newAdsList = newAvail.ads.filter { newAd ->
                    oldAdBreak.ads.none { it.adId == newAd.adId }
                }

                // For example, with held ads A and B and response ads B and C, newAdsList is [C].
                // A and B are updated with a total count of 3, C follows them, and the size change
                // from 2 to 3 sets adBreaksChanged.
                val adBreakSize = oldAdBreak.ads.size + newAdsList.size
                val updatedAdsList = oldAdBreak.ads.map { ad ->
                    val newAd = newAvail.ads.find { it.adId == ad.adId }
                    // An ad absent from the response is still kept, with null passed to both
                    // updating calls.
                    ad.updateMetaData(newAd)
                        .addTrackingEvents(newAd?.trackingEvents)
                        .updateTotalAdCount(adBreakSize)
                }.toMutableList()

                // The break's own fields come from the new avail, with the old break's tracking
                // events added. The merged ads list then replaces the avail's ads.
                val updatedAdBreak = newAvail.addTrackingEvents(oldAdBreak).copy(ads = updatedAdsList).addAdsAtTheEnd(
                    newAdsList,
                )

                // This must run before the store below, so that activation recorded for the old
                // copy carries onto the object that lookups will read.
                preserveAdBreakTrackingStatus(
                    oldAdBreak = oldAdBreak,
                    incomingAdBreak = updatedAdBreak
                )

                adBreakIdToVmapAdBreakMap[updatedAdBreak.identifier] = updatedAdBreak

                if (updatedAdBreak.ads.size != oldAdBreak.ads.size) {
                    adBreaksChanged = true
                }

                // A change in tracking alone leaves adBreaksChanged false, but it still makes
                // updateLinearAvails rebuild the position index.
                if (oldAdBreak.trackingEvents.toSet() != updatedAdBreak.trackingEvents.toSet() || isAdTrackingUrlsChanged(oldAdBreak.ads, updatedAdBreak.ads)) {
                    isTrackingDataChanged = true
                }
            }
        }

        return Pair(adBreaksChanged, isTrackingDataChanged)
    }

    private fun preserveAdBreakTrackingStatus(oldAdBreak: VmapAdBreak, incomingAdBreak: VmapAdBreak) {
        // Preserve original activation status with the new tracking codes to avoid double logging
        with(Collections) {
            oldAdBreak.trackingEvents.filteredForEach({ trackingActivationStatusMap[it] == true }) { trackingEvent ->
                incomingAdBreak.trackingEvents.find { tracking ->
                    trackingEvent == tracking
                }?.setActivated(true)
            }
        }

        oldAdBreak.ads.forEach { oldAdData ->
            incomingAdBreak.ads.find { it.adId == oldAdData.adId }?.let {
                preserveAdTrackingStatus(oldAdData, it)
            }
        }
    }

    private fun preserveAdTrackingStatus(oldAdData: VastAdData, incomingAdData: VastAdData) {
        // Preserve original activation status with the new tracking codes to avoid double logging
        with(Collections) {
            oldAdData.trackingEvents.filteredForEach({ trackingActivationStatusMap[it] == true }) { trackingEvent ->
                incomingAdData.trackingEvents.find { tracking ->
                    trackingEvent == tracking
                }?.setActivated(true)
            }
        }
    }

    /**
     * Returns the AdData object from detected vmapAdBreaks for the given position.
     *
     * @param position The position in the stream to retrieve the adData for.
     * @return The tracking event data for the ad or null, if the position does not lie in range of any ad.
     */
    override fun getAdPairAtPosition(position: Long): MediaTailorAdTimingEvent? {
        // Linear scan over half-open ranges; if two ranges overlap, whichever entry the iteration
        // meets first wins.
        return timeRangeToAdDataMap.entries.firstOrNull { it.key.contains(position) }?.value
    }

    /**
     * Matches on break identifier and ad id rather than on position, so any ad in the current
     * index can be found.
     */
    override fun getAdTimingEventFor(ad: AdData, adBreak: AdBreakData): MediaTailorAdTimingEvent? {
        return timeRangeToAdDataMap.entries.firstOrNull {
            it.value.adBreak.identifier == adBreak.identifier && it.value.advert.adId == ad.identifier
        }?.value
    }

    override fun getCompanionAdTimingEventFor(companionAdData: CompanionAdData, companionAdBreakData: CompanionAdBreakData): MediaTailorCompanionAdTimingEvent? {
        // Builds a new event on each call from the stored companion break, and returns null when
        // either the break or the ad within it is unknown.
        val adBreak = adBreakIdToVmapCompanionAdBreakMap[companionAdBreakData.identifier] ?: return null
        val ad = adBreak.ads.find { it.adId == companionAdData.identifier } ?: return null
        return MediaTailorCompanionAdTimingEvent(adBreak, ad)
    }

    override fun getEmptyAdBreakAtPosition(position: Long): VmapAdBreak? {
        return timeRangeToEmptyAdBreakMap.entries.firstOrNull { it.key.contains(position) }?.value
    }

    /**
     * Searches only the pause ads stored by the last paused response that changed the list.
     */
    override fun getVmapNonLinearAdData(nonLinearAdData: NonLinearAdData): VmapNonLinearAdData? = vmapNonLinearAdDataList.find { it.adId == nonLinearAdData.identifier }

    override fun getVmapCompanionAdBreakData(companionAdBreakData: CompanionAdBreakData): VmapCompanionAdBreakData? = adBreakIdToVmapCompanionAdBreakMap[companionAdBreakData.identifier]

    companion object {
        // Activation statuses of tracking events, reset whenever a repository is created
        internal var trackingActivationStatusMap: MutableMap<Tracking, Boolean> = mutableMapOf()
            private set
    }
}
