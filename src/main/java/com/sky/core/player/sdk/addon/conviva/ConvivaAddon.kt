/*
 * The Conviva analytics addon, and the mapping of the common player state enum onto the state
 * strings defined in NativeConvivaKeys. The addon's metadata adapter keeps the session's Conviva
 * attributes up to date before each event reaches the addon; the addon tells the SDK, through a
 * ConvivaAnalyticsWrapper, what happens: the main playback request when the session is about to
 * start (with the content's attributes), the content info once the playout is known, the player's
 * state on play, pause, buffering and stop, seeks, bitrate and dropped frames, errors (unless the
 * configuration mutes their code), the ad breaks and ads with their attributes, the user's waits,
 * and the end of playback when the session ends. The ConvivaAddon class is written from its users
 * (ConvivaInjector, ConvivaAddonFactory, the wrapper and the metadata adapter).
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.CommonConvivaMetadataAdapter.CommonData
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata

internal class ConvivaAddon(
    private val configuration: ConvivaConfiguration,
    private val analytics: ConvivaAnalyticsWrapper,
    adapter: AddonMetadataAdapter<CommonData>,
    private val bufferingWorkaround: AudioTrackChangeInducedBufferingWorkaround,
) : AddonWithMetadata<CommonData>(adapter), AdListener {

    private var sessionStarted = false

    private var sessionCreated = false

    override fun name() = AddonName.Conviva.instanceName

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Boolean {
        analytics.createSession()
        sessionCreated = true
        // the SDK asks for the player's metrics (playhead, frame rate) through this callback
        analytics.initVideoAnalytics { reportPlaybackMetrics() }
        analytics.initAdAnalytics()
        return true
    }

    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        val metadata = metadata ?: return
        sessionStarted = true
        analytics.reportMainPlaybackRequest(metadata.contentMetadata)
        analytics.setPlayerInfo(metadata.playerInfo)
    }

    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        metadata?.let { analytics.updateMetadata(it.contentMetadata) }
    }

    override fun sessionDidRetry(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?, mode: RetryMode) {
        metadata?.let { analytics.updateMetadata(it.contentMetadata) }
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        if (sessionStarted) metadata?.let { analytics.updateMetadata(it.contentMetadata) }
    }

    override fun durationChanged(durationInMilliseconds: Long) {
        metadata?.let { analytics.updateMetadata(it.durationChangedMetadata) }
    }

    override fun nativePlayerWillPlay() {
        bufferingWorkaround.playbackResumed()
        analytics.reportPlayerState(CommonPlayerState.PLAYING.toConvivaPlayerState())
    }

    override fun nativePlayerWillPause() =
        analytics.reportPlayerState(CommonPlayerState.PAUSED.toConvivaPlayerState())

    override fun nativePlayerIsBuffering() {
        if (bufferingWorkaround.shouldReportBuffering()) {
            analytics.reportPlayerState(CommonPlayerState.BUFFERING.toConvivaPlayerState())
        }
    }

    override fun nativePlayerWillStop() =
        analytics.reportPlayerState(CommonPlayerState.STOPPED.toConvivaPlayerState())

    override fun nativePlayerWillSeek(positionInMs: Long) = analytics.reportSeekStarted(positionInMs)

    override fun nativePlayerDidSeek(positionInMs: Long) = analytics.reportSeekEnded(positionInMs)

    override fun nativePlayerWillSetAudioTrack() = bufferingWorkaround.audioTrackChangeStarted()

    override fun nativePlayerDidSetAudioTrack(audioTrack: CommonTrackMetadata) = bufferingWorkaround.playbackResumed()

    override fun bitrateChanged(bitrateBps: Int) {
        // the adapter keeps the bitrate in kbps, the unit the SDK's bitrate metric takes
        metadata?.let { analytics.reportBitrateChanged(it.currentBitrateKbps) }
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        metadata?.let { analytics.reportDroppedFrames(it.droppedFrames) }
    }

    override fun nativePlayerDidError(error: CommonPlayerError) = reportPlayerError()

    override fun sessionWillRetry(error: CommonPlayerError) = reportPlayerError()

    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) {
        reportPlayerError()
        metadata?.let { analytics.updateMetadata(it.contentMetadata) }
    }

    override fun onAddonError(error: AddonError) {
        metadata?.addonErrorMetadata?.let { analytics.reportPlaybackError(it.errorMsg, false) }
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) = analytics.adBreakStarted(adBreak)

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        analytics.adStarted(metadata?.adMetadata)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) = analytics.adEnded()

    override fun onAdBreakEnded(adBreak: AdBreakData) = analytics.adBreakEnded(adBreak)

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        val metadata = metadata ?: return
        analytics.reportAdError(metadata.playerErrorMetadata?.errorMsg ?: error.code, metadata.adMetadata)
    }

    override fun userInputWaitStarted() = analytics.userWaitStarted()

    override fun userInputWaitEnded() = analytics.userWaitEnded()

    override fun sessionWillEnd() = endSession()

    override fun onSessionEndAfterContentFinished() = endSession()

    override fun onSessionKilled() = endSession()

    override fun onSessionErrored() = endSession()

    private fun reportPlaybackMetrics() {
        metadata?.playbackMetrics?.forEach { (key, value) -> analytics.reportMetric(key, value) }
    }

    /** Reports the error the adapter last mapped, unless the configuration mutes its code. */
    private fun reportPlayerError() {
        val error = metadata?.playerErrorMetadata ?: return
        if (!error.isMuted) analytics.reportPlaybackError(error.errorMsg, error.isFatal)
    }

    /** The SDK's session ends once, whichever end the player reports first. */
    private fun endSession() {
        if (!sessionCreated) return
        sessionCreated = false
        if (sessionStarted) analytics.reportMainPlaybackEnded()
        sessionStarted = false
        analytics.release()
    }
}

/**
 * The when has no else branch, so a new CommonPlayerState value will not compile until it is given
 * a mapping here.
 */
fun CommonPlayerState.toConvivaPlayerState(): String {
    return when (this) {
        CommonPlayerState.STOPPED -> NativeConvivaKeys.PLAYER_STATE_STOPPED
        CommonPlayerState.PLAYING -> NativeConvivaKeys.PLAYER_STATE_PLAYING
        CommonPlayerState.BUFFERING -> NativeConvivaKeys.PLAYER_STATE_BUFFERING
        CommonPlayerState.PAUSED -> NativeConvivaKeys.PLAYER_STATE_PAUSED
        CommonPlayerState.UNKNOWN -> NativeConvivaKeys.PLAYER_STATE_UNKNOWN
    }
}
