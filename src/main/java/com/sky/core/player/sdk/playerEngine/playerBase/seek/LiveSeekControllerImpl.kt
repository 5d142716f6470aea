/*
 * Seeks a live stream while keeping the playhead off ad breaks. The request is made relative to a
 * seekable window widened one minute back, then mapped to main content through a pooled stitched
 * timeline. If that point falls in an ad break, the seek moves past the break, or to its start
 * when the break runs to the window's end. Every path reports SEEKING before handing off to the
 * inherited internalSeek.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import androidx.media3.common.C
import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.time.SeekableTimeRange
import org.kodein.di.DI

internal class LiveSeekControllerImpl(private val kodein: DI) : SeekControllerImpl(kodein) {

    override fun seekWithAdBreaks(
        player: HelioVideoEngine?,
        mainContentPositionInMillis: Long,
        exact: Boolean,
        adBreaks: List<AdBreakData>,
        currentSeekableTimeRange: SeekableTimeRange,
        lastKnownPlayStateCallback: (PlayerState) -> Unit,
        eventConsumer: List<PlayerEngineItemListener>,
    ) {
        // Extends the seekable range one minute before the reported DVR window start
        val retryDvrWindowBuffer = 60_000L
        // Example: a window of 100_000..400_000 becomes 40_000..400_000, and every seek position
        // below is an offset from 40_000.
        val seekableTimeRange = SeekableTimeRange(
            start = currentSeekableTimeRange.start - retryDvrWindowBuffer,
            end = currentSeekableTimeRange.end,
        )
        // A requested position of -1 means the live edge, marked internally as -10
        val transformedPositionMillis = when (
            mainContentPositionInMillis
        ) {
            -1L -> -10L
            else -> seekableTimeRange.clamp(mainContentPositionInMillis) - seekableTimeRange.start
        }
        // remove() throws if the pool is empty; it is paired with the offer below so the pool
        // keeps its size.
        val stitchedTimeline = stitchedTimelinePool.remove()
        // For the live edge, the ad lookup uses the player's default window position made
        // absolute, or the window end when that position is unset. Any other request is turned
        // back into an absolute position, e.g. 160_000 + 40_000 = 200_000.
        val seekPointTransform = when (transformedPositionMillis) {
            -10L -> {
                when (val status = StitchedUtils
                    .convertStitchedToMainContentPositionMillis(
                        out = stitchedTimeline,
                        stitchedAds = adBreaks,
                        stitchedPositionMillis = player?.defaultWindowPositionMs()?.takeIf(::isPositionValid)
                            ?.let { seekableTimeRange.start + it }
                            ?: seekableTimeRange.end,
                    )) {
                    else -> status
                }
            }

            else -> {
                StitchedUtils
                    .convertStitchedToMainContentPositionMillis(
                        out = stitchedTimeline,
                        stitchedAds = adBreaks,
                        stitchedPositionMillis = transformedPositionMillis + seekableTimeRange.start,
                    )
            }
        }
        stitchedTimelinePool.offer(seekPointTransform)
        // No AdBreaks means that we don't need to adjust anything
        val adBreak = seekPointTransform.adStatus?.adBreak
        // With no ad break the request, including the -10 live-edge marker, goes to the player as
        // is, with exact deciding fromUser.
        if (adBreak == null) {
            lastKnownPlayStateCallback.invoke(PlayerState.SEEKING)
            internalSeek(
                player = player,
                positionMillis = transformedPositionMillis,
                fromUser = exact,
                eventConsumer = eventConsumer,
            )
        } else {
            val adBreakStartTime = when (adBreak) {
                is AdBreakData.SSAIModified -> adBreak.originalStartTime
                is AdBreakData.Original -> adBreak.startTime
            }
            // Example: a break starting at 150_000 and lasting 30_000 ends at 180_000, below the
            // window end of 400_000, so the seek lands at 180_000 - 40_000 = 140_000. A break
            // ending at or past 400_000 sends it to 150_000 instead.
            val seekTime = (adBreakStartTime + adBreak.totalDuration)
                .takeIf { it < seekableTimeRange.end }
                ?: adBreakStartTime
            lastKnownPlayStateCallback.invoke(PlayerState.SEEKING)
            // Seeks that step over an ad break are always passed as fromUser, whatever exact was.
            internalSeek(
                player = player,
                positionMillis = seekTime - seekableTimeRange.start,
                fromUser = true,
                eventConsumer = eventConsumer,
            )
        }
    }

    /**
     * Media3 uses C.TIME_UNSET for an unknown time, so such a default window position falls back
     * to the window end.
     */
    private fun isPositionValid(position: Long): Boolean {
        return position != C.TIME_UNSET
    }
}
