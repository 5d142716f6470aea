/*
 * Declares what the addon needs from the Conviva analytics SDK: session setup, content and player
 * metadata, playback and ad events, seeks, user waits and release. The interface is internal to
 * the module, so implementations can be swapped behind it.
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.ads.AdBreakData

/**
 * Abstraction layer for Conviva Analytics SDK operations.
 */
internal interface ConvivaAnalyticsWrapper {
    fun createSession()
    fun updateMetadata(contentInfo: Map<String, Any?>)
    fun initVideoAnalytics(playerMetricsProvider: () -> Any?)
    fun initAdAnalytics()
    fun reportPlaybackEvent(eventName: String, attributes: Map<String, Any?>)
    fun reportAdPlaybackEvent(eventName: String, attributes: Map<String, Any?>)
    fun reportAdError(errorToReport: String, adData: Map<String, Any?>)
    fun reportMetric(key: String, value: Any?)
    fun reportBitrateChanged(toKbps: Int)
    fun reportPlaybackError(errorMessage: String, isFatal: Boolean)
    fun reportDroppedFrames(droppedFrames: Int)
    /**
     * Ad breaks use the shared AdBreakData type, while single ads are described by plain
     * string-keyed maps.
     */
    fun adBreakStarted(adBreakData: AdBreakData)
    fun adBreakEnded(adBreakData: AdBreakData)
    fun adLoaded(adInfo: Map<String, Any?>)
    /**
     * Unlike adLoaded, this call accepts a null ad info map.
     */
    fun adStarted(adInfo: Map<String, Any?>?)
    fun adEnded()
    fun reportSeekStarted(positionMillis: Long)
    fun reportSeekEnded(positionMillis: Long)
    fun setPlayerInfo(playerInfo: Map<String, Any?>)
    fun reportPlayerState(playerState: String)
    fun release()
    fun reportMainPlaybackRequest(initialContentInfo: Map<String, Any?>)
    fun reportMainPlaybackEnded()
    fun userWaitStarted()
    fun userWaitEnded()
}
