/*
 * Declares the contract for one playback item. It covers lifecycle and transport controls, volume,
 * seeking, subtitle and audio selection, quality caps, loading of playout and ad data, and
 * ad-break and SSAI notifications. Events go back to the PlayerEngineItemListener instances
 * registered through addListener and removeListener.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import com.sky.core.player.sdk.subtitles.SubtitleAppearance

interface PlayerEngineItem {
    fun start(sessionOptions: SessionOptions)

    fun mute(isMuted: Boolean)

    fun setVolume(volume: Float)

    fun disposeView()

    fun clear()

    fun play()

    fun pause()

    fun resume()

    /**
     * The default body forwards to seek unchanged. Implementations that override only seek still
     * get playerSeek behaviour.
     */
    fun playerSeek(positionInMilliseconds: Long, sentViaThumbnail: Boolean) {
        seek(positionInMilliseconds, sentViaThumbnail)
    }

    /**
     * sentViaThumbnail defaults to false, so a plain seek is treated as not coming from a
     * thumbnail.
     */
    fun seek(positionInMilliseconds: Long, sentViaThumbnail: Boolean = false)

    fun addListener(listener: PlayerEngineItemListener)

    fun removeListener(listener: PlayerEngineItemListener)

    fun selectSubtitle(index: Int)

    fun selectAudio(index: Int)

    fun enableSubtitles(subtitlesAppearance: SubtitleAppearance?)

    fun disableSubtitles()

    fun moveSubtitleVertically(percentage: Int)

    fun getCurrentPositionInMilliseconds(): Long

    fun getLiveSeekableStartAdjustment(): Long

    fun updateSeekQueueAndSeek(liveSeekOverrides: List<Pair<Long, Boolean>>)

    /**
     * maxHeight and maxResolution may each be null, and the interface does not say how a null cap
     * is treated.
     */
    fun setMaximumVideoQuality(maxHeight: Int?, maxResolution: Pair<Int, Int>?, ignoreViewportConstraints: Boolean)

    /**
     * streamUrlTransformer has the same shape as MediaFactory.fromPlayoutResponse's
     * urlTransformer: the stream URL plus an optional base URL, returning the URL to play.
     */
    fun loadParams(
        playoutResponse: PlayoutResponse,
        adBreaks: List<AdBreakData>,
        expectedTimedID3Tags: List<Pair<String, String>>?,
        enableCSAI: Boolean,
        prefetchedItem: PrefetchedItem?,
        streamUrlTransformer: (streamUrl: String, baseUrl: String?) -> String,
    )

    fun onAdBreakStarted(adBreak: AdBreakData)
    fun onAdBreakEnded(adBreak: AdBreakData)

    fun onLiveSsaiAdBreakDataReceived(adBreakData: List<AdBreakData>)

    fun onSsaiSessionReleased()

    fun attemptLivePrerollRecovery()
}
