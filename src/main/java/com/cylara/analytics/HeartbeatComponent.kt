/*
 * Forwards player events to an Adobe Media tracker, which is created once when the component is
 * built, with an on-domain channel and downloaded content set to false. Each public track call
 * first posts a debug event and a log line through one of the three action-base helpers. It then
 * calls the tracker inside safely, which reports exceptions as non-fatal crashes so they never
 * reach the caller. Session and ad starts build media objects and context-data maps from
 * NBCVideoInfo or from the audio info held by EventTrackerUtil. previousVideoPageName is shared
 * state: each video metadata build stores its page name so the next build reports it as the
 * previous page.
 */
package com.cylara.analytics

import androidx.compose.runtime.internal.StabilityInferred
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MediaTracker
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.DebugHelper
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.NBCDateUtils
import de.greenrobot.event.EventBus
import java.util.HashMap

@StabilityInferred(parameters = 0)
class HeartbeatComponent(
    private val util: EventTrackerUtil,
    private val eventBus: EventBus
) {
    private val NOT_AVAILABLE = "not available"

    /**
     * Fields sent with every session; the version is joined as name then code, so versionName
     * "5.1" with versionCode 120 gives "5.1.120".
     */
    private val persistentContextData = mapOf(
        AdobeContextData.VIDEO_APP to "Noticias Telemundo",
        AdobeContextData.VIDEO_APP_VERSION to "${DeviceInfoUtils.versionName}.${DeviceInfoUtils.versionCode}",
        AdobeContextData.VIDEO_PLATFORM to "Android",
        AdobeContextData.VIDEO_NETWORK to "Noticias Telemundo"
    )

    /**
     * Empty until the first video metadata build, so the first session reports an empty previous
     * page.
     */
    private var previousVideoPageName: String = ""
    /**
     * Nullable only so destroy can drop it; every later tracker call then short-circuits through
     * the safe call.
     */
    private var mediaHeartbeat: MediaTracker? =
        Media.createTracker(
            hashMapOf(
                "config.channel" to "on-domain",
                "config.downloadedcontent" to false
            )
        )

    init {
        eventBus.post(DebugHelper.MessageEvent("Heartbeat start"))
        NBCLog.i("Analytics", "Heartbeat start")
    }

    /**
     * Title and external id fall back to "not available" when blank. Live streams get the fixed
     * default length, and other streams get their duration converted to seconds.
     */
    private fun getVideoInfo(videoInfo: NBCVideoInfo) =
        Media.createMediaObject(
            getMetadataValue(videoInfo.title),
            getMetadataValue(videoInfo.externalId),
            if (videoInfo.isLive) MEDIA_DEFAULT_LENGTH else NBCDateUtils.getSecondsFromDuration(
                videoInfo.videoDuration
            ),
            getAdobeStreamType(videoInfo),
            Media.MediaType.Video
        )

    /**
     * Keys from videoInfo.adobeMap are put after the converted context data, so they overwrite any
     * key both share. "a.media.length" is then removed whichever map supplied it.
     */
    private fun getMainVideoMetadata(videoInfo: NBCVideoInfo, videoScreen: MediaScreen): Map<String, String> {
        val videoMetaData = getVideoMetaData(videoInfo, videoScreen)

        videoMetaData[AdobeContextData.CHANNEL] = "on-domain"

        return HashMap<String, String>().apply {
            putAll(util.convertVideoContextDataMapping(videoMetaData))
            putAll(videoInfo.adobeMap)
            remove("a.media.length")
        }
    }

    /**
     * Built like the main metadata but with the ad id added, and without the channel field or the
     * length removal.
     */
    private fun getAdVideoMetadata(videoInfo: NBCVideoInfo, adId: String, videoScreen: MediaScreen): Map<String, String> {
        val videoMetaData = getVideoMetaData(videoInfo, videoScreen)

        videoMetaData[AdobeContextData.AD_NAME] = adId

        return HashMap<String, String>().apply {
            putAll(util.convertVideoContextDataMapping(videoMetaData))
            putAll(videoInfo.adobeMap)
        }
    }

    private fun getAdBreakInfo(
        adPosition: Long,
        adId: String
    ): HashMap<String, Any> {
        // The ad id doubles as the break name, adPosition is the break position, and the start
        // time is always 0.0.
        return Media.createAdBreakObject(adId, adPosition, 0.0)
    }

    private fun getAdInfo(
        id: String,
        length: Double,
        pod: Long
    ): HashMap<String, Any> {
        // The raw id is the ad name, while the id argument falls back to "not available" when
        // empty; the pod value is passed as the ad's position.
        return Media.createAdObject(id, getMetadataValue(id), pod, length)
    }

    private fun getAudioInfo(audioInfo: NBCAudioInfo): HashMap<String, Any> {
        // The stream URL serves as the media id, and audio is always reported as live with the
        // default length.
        return Media.createMediaObject(
            getMetadataValue(audioInfo.title),
            getMetadataValue(audioInfo.streamUrl),
            MEDIA_DEFAULT_LENGTH,
            "live",
            Media.MediaType.Audio
        )
    }

    /**
     * Built fresh on every call so the time fields reflect the moment the session or ad starts; at
     * 14:37 the minute is "14:37" and the hour "14:00".
     */
    private fun getCommonContextData(): HashMap<AdobeContextData, String> {
        return HashMap<AdobeContextData, String>().apply {
            putAll(persistentContextData)

            put(AdobeContextData.VIDEO_MINUTE, util.getCurrentEasternTime("HH:mm"))
            put(AdobeContextData.VIDEO_HOUR, "${util.getCurrentEasternTime("HH")}:00")
            put(AdobeContextData.VIDEO_DAY, util.getCurrentEasternTime("EEEE"))
            put(AdobeContextData.VIDEO_DATE, util.getCurrentEasternTime("MM/dd/yyyy"))
        }
    }

    /**
     * Calling this mutates previousVideoPageName, so call order matters. trackSessionStart
     * followed by trackAdStart makes the ad report the session's page as its previous page.
     */
    private fun getVideoMetaData(videoInfo: NBCVideoInfo, videoScreen: MediaScreen): HashMap<AdobeContextData, String> {
        val videoMetadata = HashMap(getCommonContextData())

        videoMetadata[AdobeContextData.VIDEO_PROGRAM] = "Noticias Telemundo"
        videoMetadata[AdobeContextData.VIDEO_STATUS] = "unrestricted"
        videoMetadata[AdobeContextData.CONTENT_TYPE] = "Video"
        videoMetadata[AdobeContextData.VIDEO_CONTENT_TYPE] = "Video"
        videoMetadata[AdobeContextData.VIDEO_CONTENT_CATEGORY] = util.getCurrentPageContextData()[AdobeContextData.CONTENT_CATEGORY.value]
        videoMetadata[AdobeContextData.VIDEO_VISITOR_ID] =
            MParticleGlobalData.get(MParticleKey.ADOBE_MARKETING_CLOUD_ID.value)

        videoMetadata[AdobeContextData.VIDEO_SCREEN] = videoScreen.value
        // Initiate is only written when present, leaving the key absent otherwise.
        videoInfo.initiate?.let {
            videoMetadata[AdobeContextData.VIDEO_INITIATE] = it.value
        }
        // Set the current page for the video page
        var currentPageName = util.currentPageName
        var currentPageType = util.currentPageType ?: PageType.FRONT.value
        // With no current page recorded, the front page name for the playlist group is used.
        if (currentPageName.isEmpty()) {
            currentPageName = util.getPageName(PageType.FRONT, videoInfo.playlistGroup)
        }
        // Full-screen playback overrides both the fallback and the recorded page. For example, the
        // video player type is used with a page name built from the title.
        if (videoScreen == MediaScreen.FULL) {
            currentPageType = PageType.VIDEO_PLAYER.value
            currentPageName = util.getPageName(PageType.VIDEO_PLAYER, videoInfo.title)
        }
        videoMetadata[AdobeContextData.PAGE_NAME] = currentPageName
        videoMetadata[AdobeContextData.PREVIOUS_PAGE_NAME] = previousVideoPageName
        previousVideoPageName = currentPageName
        videoMetadata[AdobeContextData.PAGE_TYPE] = currentPageType
        videoMetadata[AdobeContextData.VIDEO_STREAM_COUNT] = videoInfo.continuousStreams.toString()
        videoMetadata[AdobeContextData.SEARCH_TERM] = videoInfo.searchTerm

        return videoMetadata
    }

    /**
     * Reads previousVideoPageName but never updates it, so audio sessions do not shift the page
     * history. The page name is taken as is, with no front-page fallback.
     */
    private fun getAudioMetaData(videoScreen: MediaScreen): Map<String, String> {
        val audioMetadata = HashMap(getCommonContextData())

        audioMetadata[AdobeContextData.VIDEO_INITIATE] = "Manual"
        audioMetadata[AdobeContextData.VIDEO_SCREEN] = videoScreen.value
        audioMetadata[AdobeContextData.VIDEO_STATUS] = "unrestricted"
        audioMetadata[AdobeContextData.PAGE_NAME] = util.currentPageName
        audioMetadata[AdobeContextData.PREVIOUS_PAGE_NAME] = previousVideoPageName
        audioMetadata[AdobeContextData.CONTENT_TYPE] = "Audio"
        audioMetadata[AdobeContextData.VIDEO_CONTENT_TYPE] = "Audio"
        audioMetadata[AdobeContextData.PAGE_TYPE] = util.currentPageType ?: PageType.FRONT.value
        audioMetadata[AdobeContextData.CHANNEL] = "on-domain"

        return util.convertVideoContextDataMapping(audioMetadata)
    }

    /**
     * The tracker is not told the session ended here, so callers wanting an end event must call
     * trackSessionEnd first.
     */
    fun destroy() {
        mediaHeartbeat = null
        eventBus.post(DebugHelper.MessageEvent("Heartbeat destroy"))
        NBCLog.i("Analytics", "Heartbeat destroy")
    }

    /**
     * A null videoInfo only skips the debug event; the tracker call still runs.
     */
    fun trackSessionEnd(videoInfo: NBCVideoInfo?) {
        trackVideoActionBase(videoInfo, "trackSessionEnd")

        safely("trackSessionEnd") {
            mediaHeartbeat?.trackSessionEnd()
        }
    }

    fun trackSessionStart(videoInfo: NBCVideoInfo?, videoScreen: MediaScreen) {
        trackVideoActionBase(videoInfo, "trackSessionStart")

        // Unlike play or pause, a null videoInfo skips the tracker call entirely, because the
        // media object needs its fields.
        videoInfo?.let {
            safely("trackSessionStart") {
                mediaHeartbeat?.trackSessionStart(
                    getVideoInfo(videoInfo),
                    getMainVideoMetadata(videoInfo, videoScreen)
                )
            }
        }
    }

    fun trackPlay(videoInfo: NBCVideoInfo?) {
        trackVideoActionBase(videoInfo, "trackPlay")

        safely("trackPlay") {
            mediaHeartbeat?.trackPlay()
        }
    }

    /**
     * Posts no debug event or log line, unlike the other tracking calls.
     */
    fun updateCurrentPlayhead(position: Double) {
        safely("updateCurrentPlayhead") {
            mediaHeartbeat?.updateCurrentPlayhead(position)
        }
    }

    fun trackComplete(videoInfo: NBCVideoInfo?) {
        trackVideoActionBase(videoInfo, "trackComplete")

        safely("trackComplete") {
            mediaHeartbeat?.trackComplete()
        }
    }

    fun trackPause(videoInfo: NBCVideoInfo?) {
        trackVideoActionBase(videoInfo, "trackPause")

        safely("trackPause") {
            mediaHeartbeat?.trackPause()
        }
    }

    fun trackAdStart(
        videoInfo: NBCVideoInfo?,
        videoScreen: MediaScreen,
        adId: String,
        adDuration: Double,
        adPosition: Long,
        ) {
        // adPosition feeds both the break position and the ad's position within it.
        trackVideoAdActionBase(videoInfo, "trackAdStart")

        videoInfo?.let {
            safely("trackAdStart") {
                // The break must start before the ad, so the tracker has an open break to attach
                // the ad to.
                mediaHeartbeat?.trackEvent(Media.Event.AdBreakStart, getAdBreakInfo(adPosition, adId))
                mediaHeartbeat?.trackEvent(
                    Media.Event.AdStart,
                    getAdInfo(adId, adDuration, adPosition),
                    getAdVideoMetadata(videoInfo, adId, videoScreen)
                )
            }
        }
    }

    fun trackAdComplete(videoInfo: NBCVideoInfo?) {
        trackVideoAdActionBase(videoInfo, "trackAdComplete")

        // Closes the ad and then its break, the reverse of the order used in trackAdStart.
        videoInfo?.let {
            safely("trackAdComplete") {
                mediaHeartbeat?.trackEvent(Media.Event.AdComplete)
                mediaHeartbeat?.trackEvent(Media.Event.AdBreakComplete)
            }
        }
    }

    fun trackSeekStart(videoInfo: NBCVideoInfo?) {
        trackVideoActionBase(videoInfo, "trackSeekStart")

        safely("trackSeekStart") {
            mediaHeartbeat?.trackEvent(Media.Event.SeekStart)
        }
    }

    fun trackSeekComplete(videoInfo: NBCVideoInfo?) {
        trackVideoActionBase(videoInfo, "trackSeekComplete")

        safely("trackSeekComplete") {
            mediaHeartbeat?.trackEvent(Media.Event.SeekComplete)
        }
    }

    fun trackAudioSessionStart(audioScreen: MediaScreen) {
        trackAudioActionBase("trackAudioSessionStart")

        // Skips the session entirely when no audio info is held.
        util.audioAnalytics?.audioInfo?.let { audioInfo ->
            safely("trackAudioSessionStart") {
                mediaHeartbeat?.trackSessionStart(getAudioInfo(audioInfo), getAudioMetaData(audioScreen))
            }
        }
    }

    fun trackAudioPlay() {
        trackAudioActionBase("trackAudioPlay")

        safely("trackAudioPlay") {
            mediaHeartbeat?.trackPlay()
        }
    }

    fun trackAudioPause() {
        trackAudioActionBase("trackAudioPause")

        safely("trackAudioPause") {
            mediaHeartbeat?.trackPause()
        }
    }

    fun trackAudioComplete() {
        trackAudioActionBase("trackAudioComplete")

        safely("trackAudioComplete") {
            mediaHeartbeat?.trackComplete()
        }
    }

    private fun getNielsenAdMetadata(adId: String, length: Double): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            put("type", "preroll")
            put("assetid", adId)
            put("length", length)
        }
    }

    /**
     * Same checks and messages as trackVideoActionBase; a null videoInfo logs an error and skips
     * the debug event.
     */
    private fun trackVideoAdActionBase(videoInfo: NBCVideoInfo?, heartbeatAction: String) {
        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to $heartbeatAction but videoInfo was null!")
            return
        }

        eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${videoInfo.title}"))
        NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
    }

    private fun trackVideoActionBase(videoInfo: NBCVideoInfo?, heartbeatAction: String) {
        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to $heartbeatAction but videoInfo was null!")
            return
        }

        eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${videoInfo.title}"))
        NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
    }

    private fun trackAudioActionBase(heartbeatAction: String) {
        // Audio actions stay silent when there is no audio info. No error is logged, unlike the
        // video path, yet the play, pause and complete tracker calls that follow still run.
        val audioInfo = util.audioAnalytics?.audioInfo

        if (audioInfo == null) {
            return
        }

        eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${audioInfo.description}"))
        NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
    }

    /**
     * Both null and "" map to "not available", so the tracker never receives an empty name or id.
     */
    private fun getMetadataValue(value: String?): String {
        return if (value.isNullOrEmpty()) NOT_AVAILABLE else value
    }

    private fun getNielsenAppValues(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("clientid", "YOUR_NIELSEN_CLIENT_ID")
            put("subbrand", "c26")
            put("adloadtype", "2")
        }
    }

    /**
     * Catches Exception only; Errors still propagate. Because the function is inline, the lambda
     * body runs in place, and the report tag reads "HeartbeatComponent:" followed by the note.
     */
    private inline fun safely(errorNote: String, action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            AppModule.crashManager.reportNonfatal(e, "HeartbeatComponent:$errorNote")
        }
    }

    /**
     * Convenience overloads that pass null for the info and metadata maps the tracker's full
     * method expects.
     */
    private fun MediaTracker.trackEvent(event: Media.Event) {
        trackEvent(event, null, null)
    }

    private fun MediaTracker.trackEvent(event: Media.Event, info: Map<String, Any>) {
        trackEvent(event, info, null)
    }

    /**
     * Live wins first. A non-live file whose name contains "nn_netcast" is "VOD Episode", and any
     * other name, including a null or empty one, is "VOD Clip".
     */
    private fun getAdobeStreamType(videoInfo: NBCVideoInfo): String {
        return if (videoInfo.isLive) {
            "linear"
        } else if (videoInfo.fileName.isNullOrEmpty() || !videoInfo.fileName.contains("nn_netcast")) {
            "VOD Clip"
        } else {
            "VOD Episode"
        }
    }

    companion object {
        /**
         * Length reported for live video and all audio, which have no real duration.
         */
        private const val MEDIA_DEFAULT_LENGTH = 86400.0
    }

}
