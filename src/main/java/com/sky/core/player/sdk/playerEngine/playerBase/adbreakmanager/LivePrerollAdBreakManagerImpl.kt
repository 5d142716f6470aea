/*
 * Tracks the ad breaks of a live pre-roll. Received breaks are stored, then mapped through the
 * mapper into Helio breaks when set-up data is requested. The current break and ad follow what
 * playback reports. adBreakMap, inherited, holds the Helio breaks keyed to their source data and
 * is read by error recovery and by updateCurrentAdBreakAndAd. On an error, the current ad is
 * recorded as errored and a trimmed list of breaks is cached for the next set-up call to consume
 * once. Starting the main asset ends the pre-roll and clears the break state.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.comcast.helio.ads.AdBreak
import com.comcast.helio.ads.livepreroll.HelioErroredAdData
import com.comcast.helio.ads.livepreroll.HelioLivePrerollSetUpData
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.sdk.cvLogger.CvLog

/**
 * Keeps track of the ad breaks of a live pre-roll and maps them into Helio ad breaks
 */

internal class LivePrerollAdBreakManagerImpl(
    private val mapper: AdBreakMapper
) : BaseMappingAdBreakManager(), LivePrerollAdBreakManager {

    /**
     * These are the received [AdBreakData], which should be used to set-up the live pre-roll
     */
    private var livePrerollAdBreaks: List<AdBreakData> = emptyList()

    /**
     * These are cached [AdBreak], used for attempting recovery if the player hits an error during a live pre-roll
     */
    private var errorRecoveryAdBreaks: List<AdBreak>? = null

    /** This is the [AdBreakData] corresponding to the current live pre-roll that's playing, if any */
    private var currentAdBreak: AdBreakData? = null

    /** This is the [AdData] corresponding to the current live pre-roll that's playing, if any */
    private var currentAd: AdData? = null

    /**
     * Set only by onMainAssetStarting and never reset here, so playingLivePreroll stays false
     * afterwards for this instance.
     */
    private var mainAssetStarted: Boolean = false

    /**
     * Gains an entry on each error that has a current break. Only the last entry is handed to
     * Helio during recovery set-up, and nothing here clears the list.
     */
    private val helioErroredAdDataList = mutableListOf<HelioErroredAdData>()

    /** Builds the ad breaks to recover with, keeping only the ads that follow the current ad */
    private fun generateErrorRecoveryHelioAdBreaks() {
        // Flips once the current ad is found and is shared across all breaks, so every ad in later
        // breaks is kept too. For example, breaks A[a1,a2] and B[b1] with current ad a1 give A[a2]
        // and B[b1]. Breaks left without ads are dropped. If the current ad is never found, the
        // result is an empty, non-null list. Break order follows adBreakMap, which toMap builds in
        // insertion order.
        var startAdding = false
        errorRecoveryAdBreaks = adBreakMap
            .keys
            .toList()
            .mapNotNull { adBreak ->
                adBreak.ads.mapNotNull ads@ { ad ->
                    if (!startAdding
                        && adBreak.id == currentAdBreak?.identifier
                        && ad.adId == currentAd?.identifier
                    ) {
                        startAdding = true
                        return@ads null
                    }

                    return@ads if (startAdding) ad else null
                }.takeIf { it.isNotEmpty() }
                    ?.let { adBreak.copy(ads = it) }
            }
    }

    /**
     * Leaves the current break and ad, the cached recovery breaks and the errored list untouched.
     */
    override fun clearAdBreaks() {
        livePrerollAdBreaks = emptyList()
        adBreakMap = emptyMap()
    }

    /**
     * There are two scenarios where we need to set-up a Live Pre-roll with Helio
     *
     * 1 - It is the initial set-up for a live pre-roll, based off the [livePrerollAdBreaks]
     *
     * 2 - A live pre-roll hit an error, so the set-up continues from the ads that follow the errored one,
     *     together with the last errored ad
     *
     * @return [HelioLivePrerollSetUpData] - the Ads/AdBreaks to be passed to Helio
     */
    override fun generateHelioLivePrerollSetUpDataPrePlayback(): HelioLivePrerollSetUpData =
        errorRecoveryAdBreaks
            ?.let { adBreaks ->
                errorRecoveryAdBreaks = null
                // Recovery path: the cache is nulled first so it is used only once. The last
                // errored ad goes with the breaks, or null if none was recorded.
                helioErroredAdDataList.lastOrNull()
                    .also { CvLog.d(tag, message = { "generateHelioLivePrerollSetUpDataPrePlayback - Ad Error Recovery Data: $it" }) }
                    .run { HelioLivePrerollSetUpData(adBreaks, this) }
            }
            ?: run {
                // Initial path: remaps livePrerollAdBreaks on every call and replaces adBreakMap.
                // It yields no breaks until onAdBreaksReceived has stored some.
                adBreakMap = mapper
                    .mapAdBreaksToHelioAdBreaks(livePrerollAdBreaks)
                    .toMap()
                HelioLivePrerollSetUpData(adBreakMap.keys.toList())
            }

    override fun obtainAdBreaks(): List<AdBreakData> = livePrerollAdBreaks

    /**
     * Non-null only when both a current break and a current ad are set.
     */
    override fun obtainCurrentAdBreakAndAd(): Pair<AdBreakData, AdData>? = currentAdBreak?.let { adBreak ->
        currentAd?.let { ad -> adBreak to ad }
    }

    override fun obtainLivePrerollAdPosition(positionMs: Long): LivePrerollAdPosition? = obtainCurrentAdBreakAndAd()
        ?.let { (adBreak, ad) ->
            LivePrerollAdPosition(
                adPositionMillis = positionMs,
                adBreakPositionMillis = getPositionInAdBreak(adBreak, ad, positionMs),
                ad = ad,
                adBreak = adBreak
            )
        }

    /**
     * Stores the received [adBreaks] and makes the first ad break and its first ad the current ones.
     */
    override fun onAdBreaksReceived(adBreaks: List<AdBreakData>) {
        livePrerollAdBreaks = adBreaks
        // Preselects the first ad of the first break. An empty list leaves both null.
        currentAdBreak = adBreaks.firstOrNull()
        currentAd = currentAdBreak?.ads?.firstOrNull()
        CvLog.d(tag, message = { "onAdBreaksReceived livePrerollAdBreaks ${incomingAdBreaksStr(livePrerollAdBreaks)}" })
    }

    /**
     * This should be called when the player hits an error during a live pre-roll. It marks the
     * current ad as errored and prepares the ad breaks to carry on with.
     */
    override fun onLivePrerollError() {
        // The ad is marked errored only when both a current break id and a current ad exist, but
        // the recovery breaks are rebuilt regardless.
        currentAdBreak?.identifier?.also { adBreakId ->
            currentAd?.also { ad -> setAdAsErrored(adBreakId = adBreakId, adId = ad.identifier) }
        }
        generateErrorRecoveryHelioAdBreaks()
    }

    /**
     * Sets [currentAdBreak] and [currentAd] with the new [adBreakIdToAdId] or null
     *
     * @return Pair<AdBreakData, AdData> which are the currently updated values
     */
    override fun updateCurrentAdBreakAndAd(adBreakIdToAdId: Pair<String, String>?): Pair<AdBreakData, AdData>? {
        // If the break id is not among the mapped breaks, the previous current values are kept and
        // may be returned unchanged. If the break is found but the ad id is not, currentAd becomes
        // null and the code falls through to clear both.
        adBreakIdToAdId?.also { (adBreakId, adId) ->
            obtainMappedAdBreak(adBreakId)?.also { adBreak ->
                currentAdBreak = adBreak
                currentAd = adBreak.ads.firstOrNull { it.identifier == adId }
            }

            obtainCurrentAdBreakAndAd()?.let { return it }
            CvLog.e(tag, message = { "Failed to update current ad break and ad using $adBreakIdToAdId" })
        }

        // Reached for a null argument, or when no current pair could be formed after an update.
        currentAdBreak = null
        currentAd = null
        return null
    }

    /**
     * Marks the main asset as started and empties the current break, current ad, stored breaks and
     * adBreakMap, so position queries return null afterwards.
     */
    override fun onMainAssetStarting() {
        mainAssetStarted = true
        currentAdBreak = null
        currentAd = null
        clearAdBreaks()
    }

    override fun playingLivePreroll(): Boolean = !mainAssetStarted

    /**
     * adId may be null, which records the whole break as errored without a specific ad.
     */
    private fun setAdAsErrored(adBreakId: String, adId: String?) {
        helioErroredAdDataList.add(HelioErroredAdData(adBreakId, adId))
        CvLog.d(tag, message = { "setAdAsErrored - helioErroredAdDataList: $helioErroredAdDataList" })
    }

    /**
     * Sums the durations of the ads before the first one equal to ad, then adds positionMillis.
     * For example, earlier ads of 10000 and 15000 ms with position 3000 give 28000. If ad is not
     * in the break, every duration is summed.
     */
    private fun getPositionInAdBreak(adBreak: AdBreakData, ad: AdData, positionMillis: Long): Long =
        adBreak.ads.takeWhile { it != ad } // the ads in the break before the current ad
            // add up all of their durations
            .foldIndexed(0L) { index, acc, item -> acc + item.duration }
            // add the current ad position to the pre-ad-break ad positions to give a final value
            .plus(positionMillis)

    private val tag = LivePrerollAdBreakManagerImpl::class.java.simpleName
}
