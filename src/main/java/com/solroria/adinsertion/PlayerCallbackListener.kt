/*
 * Receives notifications from the player, in groups: ad break and ad events, playback changes such
 * as time, bitrate, size and track options, seek and restart signals, QoS status and panel hooks,
 * and stall detection. Every method is abstract, so an implementer must override all of them.
 */
package com.solroria.adinsertion

import com.solroria.adinsertion.exoplayer.model.SeekableRange
import com.solroria.adinsertion.models.MediaOption
import com.solroria.adinsertion.qos.QosPanel
import com.solroria.common.time.ReTime

interface PlayerCallbackListener {
    // Ad Events

    fun adBreakStarted(breakId: String)
    /**
     *  [true] indicates the ad break is a pre-roll ad. [false] indicates either a mid-roll
     *  or post-roll ad.
     */
    fun adBreakCompleted(breakId: String, preroll: Boolean = false)
    /**
     * Ad-level events carry both the enclosing break's id and the ad's own id, so an ad is
     * identified within its break.
     */
    fun adStarted(breakId: String, id: String)
    fun adCompleted(breakId: String, id: String)
    fun adError(breakId: String, id: String, error: String)
    fun adClick(breakId: String, id: String)

    // Playback Events
    fun durationChange(duration: ReTime)
    fun bitrateChange(bitrate: Int)
    fun framerateChange(framerate: Float)
    fun bufferChange(buffer: ReTime)
    fun bufferingChange(isBuffering: Boolean)
    /**
     * Both the new and the previous playhead positions are passed, so a listener can measure the
     * step without keeping its own state.
     */
    fun timeChange(currentTime: ReTime, prevTime: ReTime)
    fun fullscreenChange(fullscreen: Boolean)
    fun volumeChange(volume: Float)
    fun masterPlaylistUrlChange(url: String)
    fun mediaPlaylistUrlChange(url: String)
    fun videoSizeChange(width: Int, height: Int)
    fun seekableRangeChange(seekableRange: SeekableRange)

    fun audioLanguageChange(media: MediaOption)
    fun closedCaptionLanguageChange(media: MediaOption?)
    fun availableAudioLanguagesChange(options: List<MediaOption>)
    fun availableClosedCaptionLanguagesChange(options: List<MediaOption>)

    fun droppedFramesChange(droppedFrames: Int)
    /**
     * Carries no value; the listener only learns that a discontinuity occurred.
     */
    fun discontinuityCount()
    /**
     * Calls that omit the argument report the seek as USER_INITIATED.
     */
    fun seekStartedReason(seekingReason: SeekingReason = SeekingReason.USER_INITIATED)
    fun seekStarted(time: ReTime)
    fun seekCompleted(time: ReTime)

    fun restartPlayer()

    // Qos Tracking
    fun statusChange(status: PlayerStatus)
    fun renderedFirstFrame()

    // Qos Panel
    fun initializeQosPanel(qos: QosPanel)
    fun toggleQosPanel(show: Boolean)

    //Stall Detection
    fun stallDetected()
}
