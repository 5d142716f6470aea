/*
 * Clears closed captions on live streams shortly after playhead triggers placed 100 ms before each
 * parsed ad cue. onLoadParams turns triggers on for live assets, and turning them off removes
 * registered triggers and forgets seen signals. processExtractedSignals drops already seen or
 * non-positive signals, parses the rest into ad cues and registers one trigger per cue. When a
 * trigger fires, clearSubtitles runs only if the latest onTracksChanged saw a CEA-608 or CEA-708
 * track.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.sdk.common.TextTrackFormat
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.StuckSubtitlesRemovalTrigger
import com.sky.core.player.sdk.util.AdCueParser
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class StuckSubtitleRemover(
    private val playheadTriggerController: PlayheadTriggerController,
    private val adCueParser: AdCueParser,
    private val mainThreadCoroutineScope: CoroutineScope,
    private val clearSubtitles: () -> Unit,
) {

    /**
     * The observer acts only on a true-to-false change. Enabling, or setting the same value again,
     * keeps the existing triggers and seen signals.
     */
    private var areClearingTriggersEnabled by Delegates.observable(false) { _, old, new ->
        if (old != new && !new) {
            playheadTriggerController.playheadTriggers.removeAll { it is StuckSubtitlesRemovalTrigger }
            seenSignals.clear()
        }
    }

    /**
     * Holds every signal already accepted, compared with Pair equality, so that repeated
     * extractions of the same signal add no second trigger.
     */
    private val seenSignals = arrayListOf<Pair<*, *>>()

    private var currentTextTrackNeedsClearing: Boolean = false

    /**
     * The flag is read when the trigger fires, not when it is registered, so a track change in
     * between decides whether clearing happens.
     */
    private fun clearStuckSubtitlesIfNeeded() {
        if (currentTextTrackNeedsClearing) {
            mainThreadCoroutineScope.launch {
                delay(CLEAR_SUBTITLES_DELAY_MS)
                clearSubtitles()
            }
        }
    }

    fun onLoadParams(playoutResponse: PlayoutResponse) {
        areClearingTriggersEnabled = PlaybackType.isLive(playoutResponse.assetType)
    }

    fun onTracksChanged(currentTextTrack: TextTrackMetaData?) {
        currentTextTrackNeedsClearing = when (currentTextTrack?.format) {
            TextTrackFormat.CEA_608, TextTrackFormat.CEA_708 -> true
            else -> false
        }
    }

    fun processExtractedSignals(signals: List<Pair<*, *>>) {
        if (areClearingTriggersEnabled) {
            // The first element of each pair must be a Number. For example, a signal starting with
            // 0 is skipped, and so is one already in seenSignals.
            val newSignals = signals.filter { signal -> (signal.first as Number).toLong() > 0 && !seenSignals.contains(signal) }
            seenSignals += newSignals
            // Signals that fail to parse are dropped silently. Cues whose target would be at or
            // before zero are filtered out: a placement of 80 ms gives -20 and is skipped, while
            // 5000 ms gives a trigger at 4900.
            newSignals
                .mapNotNull { signal ->
                    runCatching { @Suppress("UNCHECKED_CAST") adCueParser.parseSignal(signal as Pair<Any, Any>) }
                        .getOrElse { null }
                }
                .filter { (it.placementPosition - TRIGGER_OFFSET_MS) > 0 }
                .forEach { adCue: AdCue ->
                    playheadTriggerController.add(
                        StuckSubtitlesRemovalTrigger(
                            targetPlayhead = adCue.placementPosition - TRIGGER_OFFSET_MS
                        ) {
                            clearStuckSubtitlesIfNeeded()
                        })
                }
        }
    }

    companion object {
        // Delay before the subtitles are cleared once a trigger fires
        private const val CLEAR_SUBTITLES_DELAY_MS = 2100L

        // The trigger fires this many milliseconds before the ad cue's placement position
        private const val TRIGGER_OFFSET_MS = 100L
    }
}
