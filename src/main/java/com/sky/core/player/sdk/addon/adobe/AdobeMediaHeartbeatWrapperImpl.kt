/*
 * Forwards player playback, buffering, seeking, advert and chapter events to an Adobe
 * MediaTracker, building Adobe media, ad, ad break, chapter and QoE objects from player data
 * through the analytics provider. Every call goes through the nullable tracker, so with no tracker
 * each method does nothing. trackSessionStart should run first because it stores the session media
 * object that trackEvent sends by default; until then, seek and buffer events carry a null media
 * object. Audio language changes are held in a flag and reported with the next chapter start.
 */
package com.sky.core.player.sdk.addon.adobe

import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MediaTracker
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

internal class AdobeMediaHeartbeatWrapperImpl(
    private val analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider,
    private val adobeMediaHeartbeat: MediaTracker?,
    private val resumed: Boolean,
) : AdobeMediaHeartbeatWrapper {

    /**
     * Built once at construction with no advert, and sent with both ad break start and ad break
     * complete events; per-advert events build their own dictionary instead.
     */
    private var advertMetadataDictionary: EncodedMetadataDictionary? =
        analyticsProvider.buildAdvertMediaInformationDictionary()
    private var mediaObject: MediaObject? = null
    /**
     * Set by trackAudioLanguage and cleared by trackChapterStart, so a language change is reported
     * once, on the next chapter start.
     */
    private var languageChanged = false

    override fun trackSessionStart() {
        val assetName = analyticsProvider.assetName
        // A blank asset name falls back to the asset identifier; for example a name of "  " with
        // identifier "abc" is tracked under the name "abc".
        val mediaObject = Media.createMediaObject(
            assetName.ifBlank { analyticsProvider.assetIdentifier },
            analyticsProvider.assetIdentifier,
            analyticsProvider.assetDurationInSeconds,
            analyticsProvider.assetType.value,
            Media.MediaType.Video,
        ).apply {
            // Marks the session as resumed or fresh according to the constructor flag.
            put("media.resumed", resumed)
        }

        val mediaMetaData = analyticsProvider.buildMediaInformationDictionary()
        adobeMediaHeartbeat?.trackSessionStart(mediaObject, mediaMetaData)
        // Saved even when the tracker is null; it becomes the default media object for trackEvent.
        this.mediaObject = mediaObject
    }

    override fun trackSessionDidEnd() {
        adobeMediaHeartbeat?.trackSessionEnd()
    }

    override fun trackPlaybackError(errorId: String) {
        adobeMediaHeartbeat?.trackError(errorId)
    }

    override fun trackPlay() {
        adobeMediaHeartbeat?.trackPlay()
    }

    override fun trackPause() {
        adobeMediaHeartbeat?.trackPause()
    }

    override fun trackDidStartSeeking(position: Long) {
        trackEvent(Media.Event.SeekStart)
    }

    override fun trackDidFinishedSeeking(position: Long) {
        trackEvent(Media.Event.SeekComplete)
    }

    override fun trackDidStartBuffering() {
        trackEvent(Media.Event.BufferStart)
    }

    override fun trackDidFinishedBuffering() {
        trackEvent(Media.Event.BufferComplete)
    }

    override fun trackMediaWasViewedToCompletion() {
        adobeMediaHeartbeat?.trackComplete()
    }

    override fun trackCurrentPosition(position: Double) {
        adobeMediaHeartbeat?.updateCurrentPlayhead(position)
    }

    override fun trackBitrate(bitrate: Long, startupTime: Double, fps: Double, droppedFrames: Long) {
        adobeMediaHeartbeat?.updateQoEObject(Media.createQoEObject(bitrate, startupTime, fps, droppedFrames))
    }

    override fun trackAudioLanguage(language: String) {
        analyticsProvider.assetOriginalLanguage = language
        // Only recorded here; nothing is sent to the tracker until the next chapter start.
        languageChanged = true
    }

    override fun trackAdvertStart(advertData: AdData, advertBreakData: AdBreakData) {
        trackEvent(
            Media.Event.AdStart,
            createAdvertMediaObject(advertData),
            analyticsProvider.buildAdvertMediaInformationDictionary(advertData),
        )
    }

    override fun trackAdvertEnded(advertData: AdData, advertBreakData: AdBreakData) {
        trackEvent(
            Media.Event.AdComplete,
            createAdvertMediaObject(advertData),
            analyticsProvider.buildAdvertMediaInformationDictionary(advertData),
        )
    }

    override fun trackAdvertSkip(advertData: AdData, advertBreakData: AdBreakData) {
        trackEvent(
            Media.Event.AdSkip,
            createAdvertMediaObject(advertData),
            analyticsProvider.buildAdvertMediaInformationDictionary(advertData),
        )
    }

    override fun trackAdvertBreakStart(advertBreakData: AdBreakData) {
        trackEvent(Media.Event.AdBreakStart, createAdvertBreakMediaObject(advertBreakData), advertMetadataDictionary)
    }

    override fun trackAdvertBreakEnded(advertBreakData: AdBreakData) {
        trackEvent(Media.Event.AdBreakComplete, createAdvertBreakMediaObject(advertBreakData), advertMetadataDictionary)
    }

    override fun trackChapterStart(chapterData: AdobeMediaHeartbeatAnalyticsProvider.ChapterData) {
        // After a language change the chapter start carries the provider's current language under
        // the video language key; otherwise no metadata is sent.
        val contentInfoMedataData = if (languageChanged) {
            mapOf(
                AdobeMediaMetadataKey.VideoInfo.VideoLanguage.key to analyticsProvider.assetOriginalLanguage,
            )
        } else {
            null
        }

        trackEvent(
            Media.Event.ChapterStart,
            createChapterMediaObject(chapterData),
            contentInfoMedataData,
        )

        // Cleared after sending, so later chapter starts send no language until trackAudioLanguage
        // runs again.
        languageChanged = false
    }

    override fun trackChapterEnded(chapterData: AdobeMediaHeartbeatAnalyticsProvider.ChapterData) {
        trackEvent(Media.Event.ChapterComplete, createChapterMediaObject(chapterData))
    }

    override fun trackChapterSkipped(chapterData: AdobeMediaHeartbeatAnalyticsProvider.ChapterData) {
        trackEvent(Media.Event.ChapterSkip, createChapterMediaObject(chapterData))
    }

    // region MediaObject Helper Methods
    private fun createAdvertMediaObject(data: AdData): MediaObject {
        val advertDataProvider = analyticsProvider.buildAdvertDataProvider(data)
        // The advert position is converted with toLong before it is passed, and the ad break
        // position below is converted the same way.
        return Media.createAdObject(
            advertDataProvider.name,
            advertDataProvider.identifier,
            advertDataProvider.position.toLong(),
            advertDataProvider.length,
        )
    }

    private fun createAdvertBreakMediaObject(data: AdBreakData): MediaObject {
        val advertBreakDataProvider = analyticsProvider.buildAdvertBreakDataProvider(data)
        return Media.createAdBreakObject(
            advertBreakDataProvider.name,
            advertBreakDataProvider.position.toLong(),
            advertBreakDataProvider.startTime,
        )
    }

    private fun createChapterMediaObject(data: AdobeMediaHeartbeatAnalyticsProvider.ChapterData) =
        Media.createChapterObject(
            data.name,
            data.position,
            data.length,
            data.startTime,
        )
    // endregion

    private fun trackEvent(
        event: Media.Event,
        mediaDataSafe: MediaObject? = mediaObject,
        dictionarySafe: EncodedMetadataDictionary? = null,
    ) {
        // Callers that pass no media object get the session media object saved by
        // trackSessionStart, and they send no metadata unless they pass some.
        adobeMediaHeartbeat?.trackEvent(event, mediaDataSafe, dictionarySafe)
    }
}
