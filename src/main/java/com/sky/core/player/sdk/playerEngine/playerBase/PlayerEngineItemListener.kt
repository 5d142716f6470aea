/*
 * Defines the callbacks a playback item uses to report to its observers. They cover ad breaks and
 * individual ads, position and duration, state, bitrate and frame rate, errors and warnings, CDN
 * switches, tracks, manifest data, thumbnails and live-edge timing. Most members are abstract.
 * Three have no-op defaults, and one suspending call fetches CSAI ads from a SCTE-35 message.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.MTManifestAd
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.LoadErrorInfo
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionInfo
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.PlayerWarning
import com.sky.core.player.sdk.time.SeekableTimeRange

interface PlayerEngineItemListener {
    /**
     * The Pei-prefixed ad callbacks always pass the enclosing break with each ad. Only position
     * updates and ad errors allow the ad and break to be null.
     */
    fun onPeiAdBreakStarted(adBreak: AdBreakData)
    fun onPeiAdBreakEnded(adBreak: AdBreakData)
    fun onPeiAdStarted(ad: AdData, adBreak: AdBreakData)
    fun onPeiAdEnded(ad: AdData, adBreak: AdBreakData)
    fun onPeiAdPositionUpdate(currentPosition: Long, totalDuration: Long, ad: AdData?, adBreak: AdBreakData?)
    fun onPeiAdError(error: CommonPlayerError, ad: AdData?, adBreak: AdBreakData?)

    fun onPositionDiscontinuity(reason: String)

    fun playerDidSeek(timeMs: Long)

    /**
     * mediaTimeMs defaults to the Unix timestamp, so a caller with a single clock passes one
     * value.
     */
    fun playbackCurrentTimeChanged(unixTimestampMs: Long, mediaTimeMs: Long = unixTimestampMs)

    /**
     * machRange defaults to seekableRange, so a caller with one range passes it once.
     */
    fun playbackDurationChanged(seekableRange: SeekableTimeRange, machRange: SeekableTimeRange = seekableRange)

    fun playbackStateChanged(playerState: PlayerState)

    fun playbackSeekStarted(fromMs: Long, toMs: Long)

    fun playbackVideoBitrateChanged(bitrate: Int)

    fun playbackAudioBitrateChanged(bitrate: Int)

    fun playbackBitrateChanged(bitrate: Int)

    fun playbackFrameRateChanged(frameRate: Float)

    fun playbackError(error: PlayerError)

    fun playbackWarning(warning: PlayerWarning)

    /**
     * newCdn is required. reason and playerError may be null when no error caused the switch.
     */
    fun playerCdnSwitched(reason: String?, newCdn: String, playerError: PlayerError?)

    fun droppedFrames(droppedFrames: Int)

    fun onTimedMetaData(data: CommonTimedMetaData)

    fun onDeviceHealthEventReceived(deviceHealth: DeviceHealth)

    fun onPlayerVolumeChanged(volume: Float)

    fun onFullScreenChange(isFullscreen: Boolean)

    /**
     * Speed is passed as a Long and bitrate as a Float, the reverse of the Int bitrate callbacks
     * above.
     */
    fun onPlaybackSpeedChanged(newSpeed: Long, newBitrate: Float)

    fun onEndOfEventMarkerReceived(streamEndTime: Long)

    fun onManifestAdsReceived(adData: List<MTManifestAd>)
    fun onManifestMinimumUpdatePeriodReceived(minimumUpdatePeriod: Long)
    fun onTracksChanged(audioTracks: List<AudioTrackMetaData>, subtitleTracks: List<TextTrackMetaData>)

    fun onLivePrerollCompleted()

    fun onAdaptiveTrackSelectionInfoChanged(adaptiveTrackSelectionInfo: AdaptiveTrackSelectionInfo)

    fun setForceSoftwareDecoding(forceSoftwareDecoding: Boolean)

    fun onManifestLoadDurationReceived(durationMs: Long)

    fun streamHasValidThumbnails()

    fun thumbnailCacheIsWarm()

    /**
     * The default body does nothing, so listeners that ignore thumbnail data need not override it.
     */
    fun onNewThumbnailData(thumbnailData: Any) {
        // no-op by default
    }

    /**
     * Reports a failed CSAI fetch together with the stream dialect and the SCTE message that
     * triggered it.
     */
    fun onFetchCsaiAdsFailure(exception: Exception, dialect: PlaybackType, scteMessage: String)

    /**
     * The default body does nothing, so load-error details are optional for listeners.
     */
    fun onLoadErrorInfoAvailable(warning: LoadErrorInfo) {
        // no-op by default
    }

    /**
     * As a suspend function it must be called from a coroutine, and it returns the ad breaks for
     * the message. supportsForFetchingOfAdsForLive defaults to true.
     */
    suspend fun getCSAIAdsFromScte35(message: Pair<String, Long>, contentDuration: Long, supportsForFetchingOfAdsForLive: Boolean = true): List<AdBreakData>

    fun liveEdgeDeltaUpdated(liveEdgeLatencyMs: Long)

    fun baseProducerReferenceTimeInitialised(baseProducerReferenceTimeMs: Long)
}
