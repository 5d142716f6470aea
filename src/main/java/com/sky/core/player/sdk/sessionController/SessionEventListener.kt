/*
 * Declares the callbacks through which a playback session reports its progress to an observer:
 * status, position, duration, seeks, bitrates, frame data, device health, tracks, playout data and
 * rules, addon and OVP errors, retries, ads, PINs, thumbnails, CDN failover and timed metadata.
 * Every method has an empty default body, so an implementer overrides only the events it cares
 * about and ignores the rest.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.PinRequiredInfo
import com.sky.core.player.sdk.data.PinResponseCompletable
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.time.SeekableTimeRange

interface SessionEventListener {
    fun frameRateChanged(frameRate: Float) {}
    fun droppedFramesChanged(droppedFrames: Int) {}
    fun deviceHealthUpdate(deviceHealth: DeviceHealth) {}
    fun onLiveEdgeDeltaUpdated(delta: Long) {}
    /**
     * The position is delivered together with the new speed, so the listener knows where the speed
     * change applies.
     */
    fun onPlaybackSpeedChanged(position: Long, speed: Float) {}

    /**
     * Audio and text track lists always arrive together in one call, even when only one kind
     * changed.
     */
    fun onTracksChanged(audioTracks: List<AudioTrackMetaData>, textTracks: List<TextTrackMetaData>) {}
    /**
     * DRM failures during playback come through this method, separately from the general
     * playbackError.
     */
    fun playbackDrmError(error: PlaybackDrmError) {}
    fun onPlayoutDataReceived(playoutResponse: PlayoutResponse) {}
    fun onPlayoutRulesReceived(playoutRules: PlayoutRules) {}
    fun manifestLoadDurationUpdate(duration: Long) {}

    fun onAddonError(nonFatalError: Throwable) {}
    fun onSessionRetryStarted() {}
    fun onSessionRetrySucceeded() {}
    fun onLivePrerollCompleted() {}
    fun onEndOfEventMarkerReceived(time: Long) {}
    fun onCachedThumbnails() {}
    fun onAvailableThumbnails() {}
    fun onCdnFailover(cdnUrl:  String) {}
    fun onShowNonLinearAd(nonLinearAdEvent: NonLinearAdEvent) {}
    /**
     * The listener answers the PIN request through the given PinResponseCompletable.
     */
    fun onPinRequired(sessionItem: SessionItem, info: PinRequiredInfo, callback: PinResponseCompletable) {}
    fun onPinSuccess() {}
    fun onTimedMetaData(commonTimedMetadata: CommonTimedMetaData) {}


    fun sessionStatusChanged(status: SessionStatus) {}
    fun ovpError(error: OvpException) {}
    fun playbackCurrentTimeChanged(time: Long) {}
    /**
     * Duration is given as a SeekableTimeRange rather than a single number.
     */
    fun playbackDurationChanged(seekableTimeRange: SeekableTimeRange) {}
    fun playbackError(error: PlayerError) {}
    fun playbackSeekStarted(position: Long) {}
    fun playerDidSeek() {}
    fun playbackBitrateChanged(bitrate: Int) {}
    fun playbackAudioBitrateChanged(bitrate: Int) {}
    fun playbackVideoBitrateChanged(bitrate: Int) {}
}
