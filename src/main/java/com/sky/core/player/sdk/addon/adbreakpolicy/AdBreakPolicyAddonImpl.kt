/*
 * Decides which ad breaks must play when an on-demand session starts or the viewer seeks, using
 * thresholds and strategies from rules. initialiseAddon enables the addon only for on-demand asset
 * types. Start-of-playback selection matches pre-rolls at zero or a mid-roll at the start second.
 * Seek selection filters breaks between the two positions through hasAdBreaksInRange, then trims
 * the list by strategy. The counter contentPlaybackTimeSinceAd grows from position updates and is
 * reset by onAdBreakEnded; the seek filter reads it to hold back breaks soon after a fully watched
 * one.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AdBreakPolicyAddonImpl(
    private val rules: AdBreakSeekRules,
) : AdBreakPolicyAddon, AdListener {
    /**
     * Milliseconds of content played since the last ad break ended; only small position steps add
     * to it.
     */
    private var contentPlaybackTimeSinceAd: Long = 0L
    /**
     * Baseline for the next position delta, updated on every position change.
     */
    private var lastRecordedPosition: Long = 0L

    override fun name(): String = "adBreakPolicy"

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Boolean =
        when (sessionItem.assetType) {
            // Clip, replay and VOD types enable the addon; every live, preview and download type
            // returns false.
            CommonPlaybackType.Clip -> true
            CommonPlaybackType.FullEventReplay -> true
            CommonPlaybackType.Vod -> true
            CommonPlaybackType.VodStb -> true
            CommonPlaybackType.Linear -> false
            CommonPlaybackType.LiveStb -> false
            CommonPlaybackType.Preview -> false
            CommonPlaybackType.SingleLiveEvent -> false
            CommonPlaybackType.Download -> false
        }

    override fun shouldSkipWatchedAdBreaks(): Boolean = !rules.ignoreWatchedFlag

    /**
     * Both conditions must hold: watched flags are honoured and the playback type is VOD.
     */
    override fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean =
        !rules.ignoreWatchedFlag && playbackType.isVod

    override fun getEnforcedBreaksForPlaybackStart(
        position: Long,
        adBreaks: List<AdBreakData>,
    ): List<AdBreakData> =
        if (position == 0L) {
            adBreaks.filter { adBreakData ->
                adBreakData.positionWithinStream?.type == AdPositionType.PreRoll
            }
        } else {
            adBreaks.filter { adBreakData ->
                // Positions are compared at whole-second precision
                val isOnOriginalMidRollPosition =
                    adBreakData.startTime.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds ==
                        position.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds
                adBreakData.positionWithinStream?.type == AdPositionType.MidRoll &&
                    isOnOriginalMidRollPosition
            }
        }

    /**
     * An empty ad list yields false, so a break with no ads never counts as watched.
     */
    private fun isWatchedInFull(adBreakData: AdBreakData): Boolean {
        return adBreakData.ads.takeIf {
            it.isNotEmpty()
        }?.all {
            it.status == AdStatus.Watched
        } ?: false
    }

    override fun getEnforcedBreaksForSeeking(
        seekFrom: Long,
        seekTo: Long,
        adBreaks: List<AdBreakData>,
    ): List<AdBreakData> {
        val seekingForward = seekFrom < seekTo
        // True when any break in the full list is fully watched, not just breaks inside the seek
        // range.
        val watchedInFull = adBreaks.any { adBreakData -> isWatchedInFull(adBreakData) }
        val adBreaksInRange =
            adBreaks
                .filter { adBreakData -> hasAdBreaksInRange(seekFrom, seekTo, adBreakData, watchedInFull) }
                .toMutableList()
        // With alwaysShowPreroll, pre-rolls stay and are flagged; otherwise they are removed from
        // the candidates.
        val preRollEnforced =
            if (rules.alwaysShowPreroll) {
                adBreaksInRange.any { adBreakData -> adBreakData.positionWithinStream?.type == AdPositionType.PreRoll }
            } else {
                adBreaksInRange.removeAll { adBreakData -> adBreakData.positionWithinStream?.type == AdPositionType.PreRoll }
                false
            }
        val midRollBreaks = adBreaksInRange.any { it.positionWithinStream?.type == AdPositionType.MidRoll }

        // Backward seeks and seeks crossing no eligible break enforce nothing.
        return if (adBreaksInRange.isEmpty() || !seekingForward || adBreaks.isEmpty()) {
            emptyList()
        } else if (adBreaksInRange.size == 1 && (midRollBreaks || preRollEnforced)) {
            // A single mid-roll or enforced pre-roll is always played
            adBreaksInRange
        } else {
            when (rules.enforcementStrategy) {
                // Both strategies keep list order: with three breaks in range and a maximum of 1,
                // FURTHEST returns the first and CLOSEST the third.
                AdBreakSeekPolicyEnforcementStrategy.FURTHEST -> {
                    adBreaksInRange
                        .take(
                            rules.maxAdBreaksToPlayOnSeek,
                        )
                }
                AdBreakSeekPolicyEnforcementStrategy.CLOSEST -> {
                    adBreaksInRange
                        .takeLast(
                            rules.maxAdBreaksToPlayOnSeek,
                        )
                }
                AdBreakSeekPolicyEnforcementStrategy.ALL -> adBreaksInRange
            }
        }
    }

    override fun playbackCurrentTimeChangedWithoutSSAI(position: Long) {
        // Steps under 2000 ms count as playback, so 10000 to 11000 adds 1000, while a jump from
        // 11000 to 60000 adds nothing but still moves the baseline.
        val difference = abs(position - lastRecordedPosition)
        if (difference < 2.seconds.inWholeMilliseconds) {
            contentPlaybackTimeSinceAd += difference
        }
        lastRecordedPosition = position
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        // Restarts the content-time count for the post-break threshold check.
        contentPlaybackTimeSinceAd = 0L
    }

    private fun hasAdBreaksInRange(
        rangeStart: Long,
        rangeEnd: Long,
        adBreakData: AdBreakData,
        watchedInFull: Boolean,
    ): Boolean {
        // The threshold is held in seconds and compared in milliseconds.
        val contentPlayTimeSinceAdBelowThreshold =
            contentPlaybackTimeSinceAd <= rules.contentPlaybackThreshold.seconds.inWholeMilliseconds
        // Rejects every break while a fully watched break exists and too little content has played
        // since, unless content time is ignored.
        if (watchedInFull && !rules.ignoreContentPlaybackTime && contentPlayTimeSinceAdBelowThreshold) {
            return false
        }
        // Bounds are inclusive, and the break needs at least one unwatched ad unless watched flags
        // are ignored.
        return rangeStart <= adBreakData.startTime && adBreakData.startTime <= rangeEnd &&
            adBreakData.ads.any { adData ->
                adData.status == AdStatus.Unwatched || rules.ignoreWatchedFlag
            }
    }

    companion object
}
