/*
 * Defines the data source the Adobe heartbeat reads: it builds the media and advert information
 * maps, turns ad, break and chapter inputs into the nested records below, and exposes asset
 * details plus playback statistics. updateSessionData refreshes the asset details from playout
 * data and metadata, with the playout data optional and defaulting to null.
 */
package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import kotlin.time.Duration

interface AdobeMediaHeartbeatAnalyticsProvider {
    companion object

    data class ChapterData(
        val name: String,
        val position: Int,
        val length: Double,
        val startTime: Double
    )

    data class AdvertData(
        val name: String,
        val identifier: String,
        val position: Double,
        val length: Double
    )

    /**
     * Unlike AdvertData, the break position is a String rather than a number.
     */
    data class AdvertBreakData(
        val name: String,
        val position: String,
        val startTime: Double
    )

    fun buildMediaInformationDictionary(): Map<String, String>
    fun buildAdvertMediaInformationDictionary(data: AdData? = null): Map<String, String>
    /**
     * Takes Duration start and length, but ChapterData stores both as Double values.
     */
    fun createChapterData(index: Int, startTime: Duration, duration: Duration?): ChapterData
    fun updateSessionData(playoutResponseData: CommonPlayoutResponseData? = null, assetMetadata: AssetMetadata?)

    fun buildAdvertDataProvider(adData: AdData): AdvertData
    fun buildAdvertBreakDataProvider(adBreakData: AdBreakData): AdvertBreakData

    val assetIdentifier: String
    val assetName: String
    var assetOriginalLanguage: String
    val assetType: AdobeMediaStreamType
    val assetDurationInSeconds: Double
    val channel: String
    val startupTimeInSeconds: Double

    /**
     * These are vars so the current frame drops, frame rate, position, bitrate and screen can be
     * written as playback progresses.
     */
    var currentDroppedFrames: Int
    var currentFps: Double
    var currentPlaybackTimeInSeconds: Double
    var currentBitrateInBps: Long
    var screen: AdobeExternalDisplayType
    val playbackStartPos: Duration

    var pvid: String?
    var obfuscatedPersonaId: String
}
