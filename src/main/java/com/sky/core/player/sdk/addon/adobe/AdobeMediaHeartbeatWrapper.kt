/*
 * What the Adobe media addon and its chapter trackers report to Adobe media tracking for one
 * session (AdobeMediaHeartbeatWrapperImpl hands each call to a media tracker).
 */
package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

/** A media, ad, ad break or chapter object as the media tracker takes it. */
typealias MediaObject = HashMap<String, Any>

/** Context data sent beside a media object. */
typealias EncodedMetadataDictionary = Map<String, String>

interface AdobeMediaHeartbeatWrapper {
    fun trackSessionStart()
    fun trackSessionDidEnd()
    fun trackPlaybackError(errorId: String)
    fun trackPlay()
    fun trackPause()
    fun trackDidStartSeeking(position: Long)
    fun trackDidFinishedSeeking(position: Long)
    fun trackDidStartBuffering()
    fun trackDidFinishedBuffering()
    fun trackMediaWasViewedToCompletion()
    fun trackCurrentPosition(position: Double)
    fun trackBitrate(bitrate: Long, startupTime: Double, fps: Double, droppedFrames: Long)
    fun trackAudioLanguage(language: String)
    fun trackAdvertStart(advertData: AdData, advertBreakData: AdBreakData)
    fun trackAdvertEnded(advertData: AdData, advertBreakData: AdBreakData)
    fun trackAdvertSkip(advertData: AdData, advertBreakData: AdBreakData)
    fun trackAdvertBreakStart(advertBreakData: AdBreakData)
    fun trackAdvertBreakEnded(advertBreakData: AdBreakData)
    fun trackChapterStart(chapterData: AdobeMediaHeartbeatAnalyticsProvider.ChapterData)
    fun trackChapterEnded(chapterData: AdobeMediaHeartbeatAnalyticsProvider.ChapterData)
    fun trackChapterSkipped(chapterData: AdobeMediaHeartbeatAnalyticsProvider.ChapterData)
}
