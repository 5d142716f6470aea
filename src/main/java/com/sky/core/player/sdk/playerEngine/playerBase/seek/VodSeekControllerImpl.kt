/*
 * Adjusts VOD seeks so that a seek landing in or just before an already watched ad break ends up
 * past that break instead. seekWithAdBreaks converts the requested main-content position to a
 * stitched position and reports SEEKING through the callback. It then hands internalSeek the
 * position returned by checkSeekPosition.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.playerEngine.playerBase.isPreRoll
import com.sky.core.player.sdk.playerEngine.playerBase.isWatched
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.time.SeekableTimeRange
import org.kodein.di.DI

/**
 * Milliseconds added past a watched break's end, so the seek lands after the break.
 */
private const val FORWARD_OFFSET = 1050L
private const val BACKWARD_OFFSET = 1050L

/**
 * VOD implementation of [SeekController].
 * Extends the base behavior by skipping ads that have already played.
 */
internal class VodSeekControllerImpl(
    private val kodein: DI,
) : SeekControllerImpl(kodein) {

    /**
     * Scans breaks in list order and returns on the first watched break that matches. For a
     * watched mid-roll starting at 60000 with totalDuration 30000, a seek to 59500 becomes 91050,
     * while a seek to 58000 is returned unchanged.
     */
    private fun checkSeekPosition(seekPosition: Long, adBreaks: List<AdBreakData>): Long {
        for (watchedAdBreak in adBreaks) {
            if (!watchedAdBreak.isWatched()) continue

            val startTime = when (watchedAdBreak) {
                is AdBreakData.SSAIModified -> watchedAdBreak.originalStartTime
                is AdBreakData.Original -> watchedAdBreak.startTime
            }

            val endTime = startTime + watchedAdBreak.totalDuration

            // seeking into or just before a watched ad break jumps past its end
            when {
                // A watched pre-roll catches every seek up to its end, not only seeks near its
                // start.
                watchedAdBreak.isPreRoll() && seekPosition <= endTime -> return endTime + FORWARD_OFFSET
                startTime - BACKWARD_OFFSET <= seekPosition && seekPosition <= startTime -> return endTime + FORWARD_OFFSET
            }
        }

        return seekPosition
    }

    override fun seekWithAdBreaks(
        player: HelioVideoEngine?,
        mainContentPositionInMillis: Long,
        exact: Boolean,
        adBreaks: List<AdBreakData>,
        currentSeekableTimeRange: SeekableTimeRange,
        lastKnownPlayStateCallback: (PlayerState) -> Unit,
        eventConsumer: List<PlayerEngineItemListener>,
    ) {
        val adjustedPos = StitchedUtils.convertMainContentToStitchedPositionInMillis(adBreaks, mainContentPositionInMillis)

        lastKnownPlayStateCallback(PlayerState.SEEKING)
        internalSeek(player, checkSeekPosition(adjustedPos, adBreaks), exact, eventConsumer)
    }
}
