/*
 * Converts between stitched positions, where server-inserted ad breaks sit inside the stream
 * timeline, and main-content positions that leave them out. The functions are stateless. The two
 * position conversions walk the break list in order and stop early, so they rely on breaks being
 * sorted by start time. The first conversion fills a StitchedTimeline supplied by the caller,
 * which can be reused across calls.
 */
package com.sky.core.player.sdk.shared.utils

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.ads.hasStitchedStartTime

// Placeholders standing for "no ad" and "no ad break" (their compiled form is StitchedUtilsKt.java)
internal val NON_SET_AD = AdData("", "", "", 0L, status = AdStatus.Unwatched, positionWithinAdBreak = AdPosition(0, 0, AdPositionType.MidRoll))

internal val NON_SET_AD_BREAK = AdBreakData.Original(
    "", emptyList(), 0L, AdPosition(0, 0, AdPositionType.MidRoll), AdPlayerType.Main, AdStreamType.InStream, 0L,
    AdOrigin(AdType.CSAI, AdSource.VAM)
)

abstract class StitchedUtils {

    companion object {

        /**
         * Calculates the main content time if stitched ads are taken into account
         *
         * @param stitchedPositionMillis
         * @param stitchedAds
         * @param countEmptyFirstAdBreak If true then ads with a stitched start time of zero will be counted as part of an AdBreak
         *
         * @return [StitchedTimeline]
         */
        fun convertStitchedToMainContentPositionMillis(
            out: StitchedTimeline = StitchedTimeline(),
            stitchedAds: List<AdBreakData>,
            stitchedPositionMillis: Long,
            countEmptyFirstAdBreak: Boolean = false
        ): StitchedTimeline {
            // Add up the entire stitch ad duration
            val stitchedStartTime = stitchedPositionMillis
            // Collects the leading breaks that end strictly before the position. The loop stops at
            // the first break that does not, so it relies on stitchedAds being sorted by
            // stitchedStartTime.
            val itemsBeforeStartPosition = mutableListOf<AdBreakData>()

            for (fullStitchedAdBreak in stitchedAds) {
                val adInBreakTime = fullStitchedAdBreak.stitchedStartTime + fullStitchedAdBreak.totalDuration
                if (adInBreakTime < stitchedStartTime) {
                    itemsBeforeStartPosition.add(fullStitchedAdBreak)
                } else {
                    break
                }
            }
            val totalDurationBeforeStartPositionFromStitchedAds = itemsBeforeStartPosition.fold(0L) { acc, adBreak ->
                acc + adBreak.totalDuration
            }

            // Check whether the current position is in a stitched ad
            val currentAdBreak = stitchedAds.getOrNull(itemsBeforeStartPosition.size)?.takeIf { adBreak ->
                adBreak.stitchedStartTime <= stitchedStartTime
            }

            // Example: one break at 10000 with totalDuration 10000 and two 5000 ms ads, at
            // position 17000. Nothing precedes the break. The second ad spans 15000 to 20000 and
            // matches, giving adBreakPlaybackTimeMS 7000, adPlaybackTimeMS 2000 and a main content
            // time of 17000 - 7000 = 10000.
            if (currentAdBreak != null) {
                var durationBeforeCurrentAd = 0L
                currentAdBreak.ads.forEach { ad ->
                    val adStartTime = currentAdBreak.stitchedStartTime + durationBeforeCurrentAd
                    val adEndTime = adStartTime + ad.duration

                    // For a break at stitched time zero, the ad start is exclusive unless
                    // countEmptyFirstAdBreak is set, so by default position 0 with a pre-roll is
                    // reported as non-ad.
                    val afterStart = if (currentAdBreak.stitchedStartTime == 0L) {
                        if (countEmptyFirstAdBreak) {
                            stitchedStartTime >= adStartTime
                        } else {
                            stitchedStartTime > adStartTime
                        }
                    } else {
                        stitchedStartTime >= adStartTime
                    }
                    // The end is inclusive, so a position exactly on the boundary between two ads
                    // resolves to the earlier ad; ads are checked in order and the first match
                    // returns.
                    val beforeEnd = stitchedPositionMillis <= adEndTime

                    if (afterStart && beforeEnd) {
                        val stitchedStartTimeInAdBreak = stitchedStartTime - currentAdBreak.stitchedStartTime
                        val stitchedStartTimeForAd = stitchedStartTimeInAdBreak - durationBeforeCurrentAd
                        out.ad(
                            mainContentPlaybackTimeMS = stitchedStartTime - (totalDurationBeforeStartPositionFromStitchedAds + stitchedStartTimeInAdBreak),
                            adPlaybackTimeMS = stitchedStartTimeForAd,
                            adBreakPlaybackTimeMS = stitchedStartTimeInAdBreak,
                            ad = ad,
                            adBreak = currentAdBreak
                        )
                        return out
                    }
                    durationBeforeCurrentAd += ad.duration
                }
                // Inside the current ad break but not inside any of its ads
                out.nonAd(mainContentPlaybackTimeMS = stitchedPositionMillis - totalDurationBeforeStartPositionFromStitchedAds)
                return out
            }
            // Outside any break, every earlier break's totalDuration is subtracted. For example,
            // position 25000 after one 10000 ms break ending at 20000 yields 15000.
            out.nonAd(mainContentPlaybackTimeMS = stitchedPositionMillis - totalDurationBeforeStartPositionFromStitchedAds)
            return out
        }

        /**
         * Given a main-content position, identify SSAI [AdBreakData] and calculate the stitched position
         *
         * @param adBreaks : List<[AdBreakData]>
         * @param positionMillis [Long] [content-time]
         *
         * @return [Long] stitched playback time ms
         */
        fun convertMainContentToStitchedPositionInMillis(adBreaks: List<AdBreakData>, positionMillis: Long): Long {
            // Starts from the content position and adds each passed break's summed ad durations
            // until it reaches a break starting at or after the compared position. A position
            // exactly at a break start therefore maps to before that break's ads.
            var stitchedTimelineMs = positionMillis
            val hasStitchedSSAIStartTime = adBreaks.hasStitchedStartTime()
            adBreaks.forEach { adBreak ->
                if (hasStitchedSSAIStartTime) {
                    when {
                        // A break at zero returns only for a negative running position, so a
                        // pre-roll's duration is always added. For example, content 20000 with a
                        // 5000 ms pre-roll and a break at 30000 gives 25000, which is returned.
                        adBreak.stitchedStartTime == 0L -> if (stitchedTimelineMs < adBreak.stitchedStartTime) return stitchedTimelineMs
                        stitchedTimelineMs <= adBreak.stitchedStartTime -> return stitchedTimelineMs
                    }
                } else {
                    // In this branch, the original content position, not the running stitched
                    // value, is compared with separateStartTime.
                    when {
                        adBreak.separateStartTime == 0L -> if (positionMillis < adBreak.separateStartTime) return stitchedTimelineMs
                        positionMillis <= adBreak.separateStartTime -> return stitchedTimelineMs
                    }
                }

                val adBreakDurationMillis = adBreak.ads.fold(0L) { acc, ad ->
                    acc + ad.duration
                }
                stitchedTimelineMs += adBreakDurationMillis
            }
            return stitchedTimelineMs
        }

        /**
         * Gets the total duration of the current playable item without stitched ads duration
         */
        fun getDurationWithoutStitchedAds(stitchedAds: List<AdBreakData>, durationMillis: Long): Long {
            val stitchedAdsDuration = stitchedAds.sumOf { adBreak ->
                adBreak.ads.sumOf { ad ->
                    ad.duration
                }
            }
            // Subtracts every ad in every break and clamps at zero, so 60000 ms of content with
            // 70000 ms of ads returns 0.
            return (durationMillis - stitchedAdsDuration).coerceAtLeast(0)
        }

        /**
         * Normalised the [AdBreakData.startTime] in Stitched-Mode according to when the content has played
         *
         * Normally, the SSAI adBreaks will be staggered to account for the preceeding-ad-breaks
         * However, we would like to present a version where there is no stagger in the stitched timeline
         *
         * @param adBreaks [List]<[AdBreakData]> will be extracted based on the SSAI-startTime
         *
         */
        internal fun normaliseSSAIAdBreaksToContentTime(adBreaks: List<AdBreakData>): List<AdBreakData.SSAIModified> {
            var ssaiAdsTotalDuration = 0L
            // Sorts first, because each break moves back by the ad time of all earlier breaks,
            // which builds up in ssaiAdsTotalDuration as map runs in order. For example, breaks at
            // 0 and 40000, where the first holds 10000 ms of ads, become 0 and 30000.
            return adBreaks.sortedBy {
                it.startTime
            }.map {
                val adBreakWithNormalisedStartTime = it.makeSSAIModified(
                    it.startTime - ssaiAdsTotalDuration
                )
                val ssaiAdDuration = adBreakWithNormalisedStartTime.ads.sumOf { ad ->
                    ad.duration
                }

                ssaiAdsTotalDuration += ssaiAdDuration
                adBreakWithNormalisedStartTime
            }
        }
    }
}
