/*
 * Sends the app's analytics events to several SDKs at once (Adobe, Nielsen, mParticle, Comscore,
 * Chartbeat and a heartbeat media tracker) and mirrors most events into the crash log. Callers
 * must run initialize first, because it creates the shared EventTrackerUtil and the Adobe and
 * Nielsen components that most methods read. The util holds the shared state: the current and
 * previous page, and which video or audio player analytics are active, so each player event checks
 * that flag before it reports. Each media session gets a fresh heartbeat from setupHeartbeat, and
 * the Comscore component is created on the first activityResume. Consent given before then is
 * stored and applied at that point.
 */
package com.cylara.analytics

import android.app.Activity
import android.content.Context
import android.location.Location
import android.net.Uri
import com.chartbeat.androidsdk.Tracker
import com.comscore.Analytics
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.push.NBCAutopilot
import com.cylara.utils.MediaProgress
import com.cylara.utils.NBCDateUtils
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager
import com.urbanairship.push.PushMessage
import java.util.Locale

/**
 * This class is our "unified" class for handling analytics tracking
 * It is responsible for making various calls into the integrated SDK's based on the respective event or action
 */
class AnalyticsEventTracker {

    // Analytics Components
    private lateinit var adobe: AdobeAnalyticsComponent
    /**
     * Created in initialize together with adobe and util; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nielsen: NielsenComponent
    /**
     * Shared with the Adobe and heartbeat components. It holds page history and player state that
     * the guards in this class read.
     */
    private lateinit var util: EventTrackerUtil

    /**
     * The only component built eagerly, so mParticle events work even before initialize.
     */
    private val mParticle = MParticleComponent()
    /**
     * Stays null until the first activityResume, so Comscore calls made before then do nothing.
     */
    private var comscore: ComscoreComponent? = null
    /**
     * Replaced for each audio or video session by setupHeartbeat. While it is null, player events
     * skip heartbeat reporting.
     */
    private var heartbeat: HeartbeatComponent? = null

    // Info regarding the user's consent for privacy data usage
    private var optedInStatus: Boolean? = null
    /**
     * Makes configureChartbeat run its setup only once per tracker instance, even though
     * activityCreate fires for every activity.
     */
    private var chartbeatConfigured: Boolean = false

    /**
     * A null title becomes an empty string, and the enum names are unwrapped to their string
     * values before they go to the generic page tracker.
     */
    fun trackOnboardingPage(pageTitle: PageTitle?, pageName: List<PageNameComponent>) {
        trackPage(PageType.ONBOARDING, pageTitle?.value.orEmpty(), *pageName.map { it.value }.toTypedArray())
    }

    /**
     * Relies on nielsen, so it needs initialize to have run first.
     */
    fun getNielsenOptOutUrl(): String = nielsen.getUserOptOutURLString()

    fun nielsenUserOptOut(url: String) {
        nielsen.userOptOut(url)
    }

    fun initialize() {
        // The isInitialized check makes repeated calls a no-op. That prevents a second event-bus
        // registration and keeps the components from being rebuilt, which would lose page state.
        if (!::util.isInitialized) {
            // Registering with the bus is what delivers TakeOffEvent to onEventMainThread.
            AppModule.eventBus.register(this)
            util = EventTrackerUtil()
            adobe = AdobeAnalyticsComponent(AppModule.application, util, AppModule.eventBus)
            nielsen = NielsenComponent(AppModule.application, AppModule.eventBus)
        }
    }

    /**
     * Tears down the previous session's heartbeat before a new one starts. Both callers pass
     * non-null analytics, so a new component is always built.
     */
    private fun setupHeartbeat(playerAnalytics: MediaPlayerAnalytics?) {
        heartbeat?.destroy() // make sure to tear down the existing heartbeat if one exists
        if (playerAnalytics != null) {
            heartbeat = HeartbeatComponent(util, AppModule.eventBus)
        }
    }

    /**
     * Runs from activityCreate. After the first run, the flag skips the setup and the
     * user-anonymous call.
     */
    private fun configureChartbeat() {
        if (!chartbeatConfigured) {
            Tracker.setupTracker("CHARTBEAT_ACCOUNT_ID", "studio.example", AppModule.application)
            Tracker.setUserAnonymous()
            chartbeatConfigured = true
        }
    }

    /** Action Clips Analytics **/

    fun trackActionClipLoad(videoAnalytics: VideoPlayerAnalytics, videoInfo: NBCVideoInfo) {
        // stop audio player analytics if the audio player is active
        if (util.isAudioPlayerActive) trackActionAudioUnload()

        // Stores the active player for later clip events, and trackActionAudioSessionStart reads
        // it to find the video to unload.
        util.videoAnalytics = videoAnalytics
        // Marks this analytics object active. trackActionClipUnload later flips it to false, which
        // is the signal for trackExistingVideoSession to restart the session.
        util.activeAnalytics[videoAnalytics] = true

        // Starts a Comscore playlist before the heartbeat session starts. It does nothing if
        // Comscore has not been created yet.
        trackStreamingAnalyticsPlaylist()
        // The old heartbeat is destroyed and a new one is bound to this clip before the session
        // start below.
        setupHeartbeat(videoAnalytics)
        heartbeat?.trackSessionStart(videoInfo, videoAnalytics.mediaScreen)

        val event = VideoEvent(MParticleEventName.CLIP_START, videoInfo, videoAnalytics.mediaScreen, videoAnalytics.playerName)
        mParticle.trackEvent(event)

        Analytics.notifyUxActive() // notify Comscore studio SDK session is active

        logCrashlytics("VOD Clip Start, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${videoAnalytics.mediaScreen.value}")

        // A clip without Chartbeat data skips this, because trackChartbeat ignores a null map.
        trackChartbeat(videoInfo.chartbeat)
    }

    /**
     * Falls back to the application context when no activity is given. Missing url or headline
     * keys pass null, while missing authors or sections become empty strings.
     */
    fun trackChartbeat(data: Map<String, String>?, activity: Context? = null) {
        data?.let {
            Tracker.trackView(activity ?: AppModule.application, it["url"], it["headline"])
            Tracker.setAuthors(it["authors"].orEmpty())
            Tracker.setSections(it["sections"].orEmpty())
        }
    }

    fun trackActionClipUnload(videoInfo: NBCVideoInfo) {
        // Both guards must pass, so an unload without a load, or one that comes before any
        // heartbeat exists, sends nothing.
        if (!util.isVideoPlayerActive || heartbeat == null) return

        heartbeat?.trackSessionEnd(videoInfo)

        // Sends Comscore END at the player's current progress. It then marks the player inactive,
        // so the next play or ad event restarts the session.
        util.videoAnalytics?.let {
            trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.END, it.progress)
            util.activeAnalytics[it] = false
        }

        Analytics.notifyUxInactive() // notify Comscore studio SDK session has ended
    }

    /**
     * Restarts reporting for a player that was unloaded but is being used again. Example: after
     * trackActionClipUnload sets the flag to false, trackActionClipPlay calls trackActionClipLoad
     * with the same analytics and then trackStreamingAnalyticsClip, which sends a Comscore PLAY at
     * 0.
     */
    private fun trackExistingVideoSession(videoInfo: NBCVideoInfo) {
        util.videoAnalytics?.let { playerAnalytics ->
            val isPlayerActive = util.activeAnalytics[playerAnalytics]

            // The comparison is against false and not against !true, so a player never registered
            // in the map (null) does not start a session here.
            if (isPlayerActive == false){
                trackActionClipLoad(playerAnalytics, videoInfo)
                trackStreamingAnalyticsClip(videoInfo.comscore)
            }
        }
    }

    /**
     * The restart check comes before trackPlay, so the play event reaches the new heartbeat and
     * not a stale one.
     */
    fun trackActionClipPlay(videoInfo: NBCVideoInfo) {
        trackExistingVideoSession(videoInfo)
        heartbeat?.trackPlay(videoInfo)

        logCrashlytics("Clip play, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${util.videoAnalytics?.mediaScreen?.value}")
    }

    /**
     * Feeds playhead updates to the heartbeat and the crash keys. VOD reports its position in
     * seconds; live reports seconds since UTC midnight; any other state reports nothing. The final
     * Unit fixes the lambda's return type.
     */
    val playheadCallback = { mediaProgress: MediaProgress ->
        when {
            mediaProgress.isVod -> updateCurrentPlayhead(mediaProgress.positionAsSeconds())
            mediaProgress.isPlayingLive -> updateCurrentPlayhead(NBCDateUtils.getSecondsSinceUtcMidnight())
        }
        Unit
    }

    /**
     * Also stored as a crash key, so a crash report carries the last known playhead.
     */
    private fun updateCurrentPlayhead(currentPlayhead: Double) {
        heartbeat?.updateCurrentPlayhead(currentPlayhead)
        // Written even when no heartbeat exists.
        AppModule.crashManager.set(CrashlyticsKey.CURRENT_PLAYHEAD, currentPlayhead)
    }

    /**
     * Reports the screen passed by the caller, not the mediaScreen stored on the player analytics.
     * Nothing is sent if no player analytics is stored.
     */
    fun trackActionClipEnd(videoInfo: NBCVideoInfo, videoScreen: MediaScreen) {
        if (!util.isVideoPlayerActive) return

        util.videoAnalytics?.let { playerAnalytics ->
            heartbeat?.trackComplete(videoInfo)

            val event = VideoEvent(MParticleEventName.CLIP_COMPLETE, videoInfo, videoScreen, playerAnalytics.playerName)
            mParticle.trackEvent(event)

            logCrashlytics("Clip complete, url: ${videoInfo.url}, " +
                    "title: ${videoInfo.title}, " +
                    "video screen: ${videoScreen.value}")
        }
    }

    /**
     * Uses the same heartbeat pause call as trackActionClipPause; only the crash-log text differs.
     */
    fun trackActionClipAdPause(videoInfo: NBCVideoInfo, videoScreen: MediaScreen) {
        if (!util.isVideoPlayerActive) return
        heartbeat?.trackPause(videoInfo)

        logCrashlytics("Clip Ad pause, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${videoScreen.value}")
    }

    /**
     * Like trackActionClipPlay, an ad play can restart a session that was unloaded.
     */
    fun trackActionClipAdPlay(videoInfo: NBCVideoInfo) {
        trackExistingVideoSession(videoInfo)
        heartbeat?.trackPlay(videoInfo)

        logCrashlytics("Clip Ad play, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${util.videoAnalytics?.mediaScreen?.value}")
    }

    fun trackActionClipPause(videoInfo: NBCVideoInfo, videoScreen: MediaScreen) {
        if (!util.isVideoPlayerActive) return
        heartbeat?.trackPause(videoInfo)

        logCrashlytics("Clip pause, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${videoScreen.value}")
    }

    /**
     * An ad start can also restart an unloaded session before the ad is reported to the heartbeat.
     */
    fun trackActionClipAdStart(videoInfo: NBCVideoInfo, videoScreen: MediaScreen, adId: String, adsLength: Double, position: Long) {
        trackExistingVideoSession(videoInfo)

        heartbeat?.trackAdStart(videoInfo, videoScreen, adId, adsLength, position)
        logCrashlytics("Clip Ad start, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${videoScreen.value}")
    }

    /**
     * Unlike ad start, ad end never restarts a session; it is dropped while the video player is
     * inactive.
     */
    fun trackActionClipAdEnd(videoInfo: NBCVideoInfo) {
        if (!util.isVideoPlayerActive) return
        heartbeat?.trackAdComplete(videoInfo)
        logCrashlytics("Ad complete, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}")
    }

    /**
     * Scrub events are dropped while no video player is active and do not restart a session.
     */
    fun trackActionClipScrubStart(videoInfo: NBCVideoInfo, videoScreen: MediaScreen) {
        if (!util.isVideoPlayerActive) return
        heartbeat?.trackSeekStart(videoInfo)
        logCrashlytics("Clip scrub start, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${videoScreen.value}")
    }

    fun trackActionClipScrubComplete(videoInfo: NBCVideoInfo, videoScreen: MediaScreen) {
        if (!util.isVideoPlayerActive) return
        heartbeat?.trackSeekComplete(videoInfo)
        logCrashlytics("Clip scrub complete, url: ${videoInfo.url}, " +
                "title: ${videoInfo.title}, " +
                "video screen: ${videoScreen.value}")
    }


    /** Audio Clips Analytics **/

    fun trackActionAudioSessionStart(audioAnalytics: AudioPlayerAnalytics) {
        // stop video player analytics if the video player is active
        if (util.isVideoPlayerActive) util.videoAnalytics?.videoInfo?.run { trackActionClipUnload(this) }

        // Same bookkeeping as the video load: store the player and mark it active, so the audio
        // guards below pass.
        util.audioAnalytics = audioAnalytics
        util.activeAnalytics[audioAnalytics] = true

        // The video unload above runs first, so the video heartbeat ends its session before this
        // call destroys and replaces it.
        setupHeartbeat(audioAnalytics)
        heartbeat?.trackAudioSessionStart(audioAnalytics.mediaScreen)

        Analytics.notifyUxActive() // notify Comscore studio SDK session is active
    }

    /**
     * This notifies Comscore and marks the audio player inactive, so later audio events are
     * ignored until the next audio session start. The audio heartbeat is not ended here; it is
     * torn down by the next `setupHeartbeat` call.
     */
    fun trackActionAudioUnload() {
        // Both guards must pass. The audio player is only marked inactive here, which makes later
        // audio play, pause and complete calls no-ops.
        if (!util.isAudioPlayerActive || heartbeat == null) return
        util.audioAnalytics?.let { util.activeAnalytics[it] = false }
        Analytics.notifyUxInactive() // notify Comscore studio SDK session has ended
    }

    fun trackActionAudioPlay() {
        // Dropped after trackActionAudioUnload, until trackActionAudioSessionStart marks the
        // player active again.
        if (!util.isAudioPlayerActive) return
        heartbeat?.trackAudioPlay()
        logCrashlytics("Audio play")
    }

    fun trackActionAudioPause() {
        if (!util.isAudioPlayerActive) return
        heartbeat?.trackAudioPause()
        logCrashlytics("Audio pause")
    }

    fun trackActionAudioComplete() {
        if (!util.isAudioPlayerActive) return
        heartbeat?.trackAudioComplete()
        logCrashlytics("Audio complete")
    }

    /**
     * Passes the name straight to the Adobe component and needs initialize first.
     */
    fun updateAdobePlayerName(playerName: AdobeAnalyticsComponent.PlayerName) {
        adobe.updatePlayerName(playerName)
    }

    /**
     * Builds the Adobe call from the current page state in util, not from a page passed in.
     */
    fun trackEventSystemNotifications() {
        val action = AnalyticsAction.SYSTEM_NOTIFICATIONS
        trackNotificationAction(action)
        logCrashlytics("Action: ${action.value}")
    }

    /**
     * A map passed in as inputData is filled in place. The page fields come from util's current
     * and previous page at the time of the call.
     */
    private fun trackNotificationAction(
        action: AnalyticsAction,
        inputData: HashMap<AdobeContextData, String>? = null
    ) {
        val contextData = inputData ?: HashMap()

        // Written after any caller data, so these four keys always override input values with the
        // same key.
        contextData[AdobeContextData.PAGE_EVENTS] = action.value
        contextData[AdobeContextData.PAGE_NAME] = util.getMetadataValue(util.currentPageName)
        contextData[AdobeContextData.PREVIOUS_PAGE_NAME] = util.getMetadataValue(util.previousPageName)
        contextData[AdobeContextData.PAGE_TYPE] = util.getMetadataValue(util.currentPageType.orEmpty())

        adobe.trackAction(action, util.convertContextDataMapping(contextData))
    }

    // Simple details for page
    // Map for each integration is set based on data
    fun trackPage(pageType: PageType, pageTitle: String, vararg pageName: String) {
        // The page name is built from the title followed by the name parts. The same composition
        // is repeated for Adobe and Nielsen, so all three SDKs get the same name.
        val mParticleData = hashMapOf(
            MParticleKey.PAGE_NAME.value to util.getPageName(pageType, arrayOf(pageTitle, *pageName)),
            MParticleKey.PAGE_TYPE.value to pageType.value,
            MParticleKey.PAGE_SECTION.value to pageTitle
        )

        val adobeContextData = composePageAdobeMap(pageType, pageTitle, *pageName)

        val nielsenContextData = composePageNielsenMap(pageType, pageTitle, *pageName)

        // Pass full set of data to actual internal method
        trackPage(mParticleData, adobeContextData, nielsenContextData)
    }

    // Method that gives local methods full control of hashmaps for more complex analytics events
    fun trackPage(
        mParticleContextData: HashMap<String, String>?,
        adobeContextData: HashMap<String, String>?,
        nielsenContextData: Map<String, String>?
    ) {
        // The mParticle values win; the Adobe ones are used only when the mParticle map or key is
        // missing.
        val pageName = mParticleContextData?.get(MParticleKey.PAGE_NAME.value) ?: adobeContextData?.get(AdobeContextData.PAGE_NAME.value)
        val pageType = mParticleContextData?.get(MParticleKey.PAGE_TYPE.value) ?: adobeContextData?.get(AdobeContextData.NEW_PAGE_TYPE.value)

        // Fills in the previous page only when the caller's map lacks it. The caller's map is
        // changed in place, and this happens even if the method bails out below.
        if (adobeContextData?.containsKey(AdobeContextData.PREVIOUS_PAGE_NAME.value) == false) {
            adobeContextData[AdobeContextData.PREVIOUS_PAGE_NAME.value] = util.currentPageName
        }

        // If page name or page type is null, bail out
        if (pageName == null || pageType == null) return

        // Generate the adobeData set of data
        val adobeData = if (adobeContextData == null || adobeContextData.isEmpty()) hashMapOf<String, String>() else HashMap(adobeContextData)

        // Log the current page and update the previous page details
        util.updateCurrentPage(pageName, pageType, adobeData)

        // Track the page actions
        adobe.trackPage(pageName, adobeData)

        // Nielsen settings
        val nielsenData = if (nielsenContextData == null || nielsenContextData.isEmpty()) emptyMap() else nielsenContextData
        // Nielsen always gets a map; an empty or null input becomes an empty map.
        nielsen.trackPage(pageName, nielsenData)

        // MParticle settings
        mParticle.trackEvent(PageViewEvent(mParticleContextData))

        // Reads util.currentPageName after updateCurrentPage has run on it.
        logCrashlytics("Track page: ${util.currentPageName}")
    }

    /**
     * Every tracked action passes through here, so it appears in both the crash log and the debug
     * log under the same tag.
     */
    private fun logCrashlytics(message: String) {
        AppModule.crashManager.log(message)
        NBCLog.d("FIREBASE", message)
    }

    /**
     * The current page name is read before `trackPage` updates it, so it still refers to the page
     * being left, which is the new page's previous page.
     */
    private fun composePageAdobeMap(pageType: PageType, pageTitle: String, vararg pageName: String): HashMap<String, String> =
        hashMapOf(
            AdobeContextData.PAGE_NAME.value to util.getPageName(pageType, arrayOf(pageTitle, *pageName)),
            AdobeContextData.PREVIOUS_PAGE_NAME.value to util.currentPageName,
            AdobeContextData.NEW_PAGE_TYPE.value to pageType.value,
            AdobeContextData.CONTENT_CATEGORY.value to pageTitle,
            AdobeContextData.SERVER.value to "samplemedia"
        )

    /**
     * Inside run, this is the composed page name. Example: a page name of "home" gives SEG_A
     * "home" and SEG_C "Sample Media - home".
     */
    private fun composePageNielsenMap(pageType: PageType, pageTitle: String, vararg pageName: String): Map<String, String> =
        util.getPageName(pageType, arrayOf(pageTitle, *pageName)).run {
            hashMapOf(
                NielsenContextData.TYPE.value to NielsenContextData.TYPE_STATIC.value,
                NielsenContextData.SECTION.value to pageType.value,
                NielsenContextData.ASSET_ID.value to pageTitle,
                NielsenContextData.SEG_A.value to this,
                NielsenContextData.SEG_C.value to "Sample Media - $this"
            )
        }

    /**
     * Updates util's page history from the same Adobe map that trackPage builds, but sends nothing
     * to any SDK.
     */
    fun updateCurrentPage(pageType: PageType, pageTitle: String, vararg pageName: String) {
        val adobeContextData = composePageAdobeMap(pageType, pageTitle, *pageName)

        val pageNameValue = adobeContextData[AdobeContextData.PAGE_NAME.value]
        val newPageTypeValue = adobeContextData[AdobeContextData.NEW_PAGE_TYPE.value]

        // Both values come from the map built just above, so the check only matters if those
        // entries are ever missing.
        if (pageNameValue != null && newPageTypeValue != null) {
            util.updateCurrentPage(pageNameValue, newPageTypeValue, HashMap(adobeContextData))
        }
    }

    // Our main generic method for "saving" page data into the mParticle, adobe and nielsen platforms
    fun trackPageAnalytics(analytics: com.cylara.model.structures.Analytics?) {
        // Forwards the three prebuilt maps unchanged. trackPage then bails out if neither the
        // mParticle nor the Adobe map supplies a page name and type.
        if (analytics == null) return
        val analyticsMapData = analytics.mparticle
        val adobeData = analytics.adobe
        val nielsenData = analytics.nielsen

        trackPage(analyticsMapData, adobeData, nielsenData)
    }

    /** A tap on the video at [position] (from 0) of the modal playlist. */
    fun trackModalClick(position: Int) {
        // Turns the zero-based index into a one-based position: index 0 is reported as "1".
        trackClickModalEvent("video modal", "${position + 1}")
    }

    fun trackClickModalEvent(location: String, item: String) {
        val action = AnalyticsAction.MODAL_CLICK
        val map = HashMap<AdobeContextData, String>()
        map[AdobeContextData.LINK_LOCATION] = location
        map[AdobeContextData.LINK_POSITION] = item
        map[AdobeContextData.PAGE_EVENTS] = action.value
        // trackActionBase converts the enum keys to the string keys Adobe expects.
        trackActionBase(action, contextData = map)
        logCrashlytics("Action: ${action.value}, link location: $location, link position: $item")
    }

    /**
     * The pageType, title and name parts only build the page name sent to mParticle. The Adobe
     * event uses the page state already in util.
     */
    fun trackNBCProfileAction(action: AnalyticsAction, pageType: PageType, pageTitle: String, vararg pageName: String) {
        // Track the Adobe page event before sending the profile event with the page name to mParticle
        trackPageEventAction(action)

        val mParticleData = hashMapOf(
            MParticleKey.LOCATION.value to "Identity",
            MParticleKey.POSITION.value to action.value.lowercase(Locale.US),
            MParticleKey.PAGE_NAME.value to util.getPageName(pageType, arrayOf(pageTitle, *pageName))
        )
        mParticle.trackEvent(NBCProfileEvent(mParticleData))
    }

    fun trackPageEventAction(action: AnalyticsAction) {
        // contextData is being used to send to adobe but we must send data to firebase
        val contextData = hashMapOf<AdobeContextData, String>()
        // Lowercased with Locale.US, so the value is the same on every device locale. The action
        // object passed on keeps its original case.
        contextData[AdobeContextData.PAGE_EVENTS] = action.value.lowercase(Locale.US)
        trackActionBase(action, contextData = contextData)
        // Entries whose keys are listed in personalDataAdobeKeys are removed before the context
        // data is written to the crash log.
        logCrashlytics("Action: ${action.value}, data: ${contextData.filterNot { it.key in personalDataAdobeKeys }.entries.joinToString {(key, value) -> "${key.value}: $value"}}")
    }

    fun trackSearchXSelect(searchTerm: String) {
        trackSearchEventAction(AnalyticsAction.SEARCH_X_SELECT, MParticleEventName.SEARCH_X, searchTerm)
    }

    fun trackSearchEnterSelect(searchTerm: String) {
        trackSearchEventAction(AnalyticsAction.SEARCH_ENTER_SELECT, MParticleEventName.SEARCH_ENTER, searchTerm)
    }

    // region SearchActionEvents
    private fun trackSearchEventAction(analyticsAction: AnalyticsAction, mParticleEventName: MParticleEventName, searchTerm: String) {
        val contextData = HashMap<AdobeContextData, String>()
        contextData[AdobeContextData.PAGE_EVENTS] = analyticsAction.value
        contextData[AdobeContextData.SEARCH_TERM] = searchTerm
        trackActionBase(analyticsAction, contextData = contextData)
        // Keeps the term in AnalyticsSearchTerm, which later events can read.
        AnalyticsSearchTerm.set(searchTerm)

        logCrashlytics("Action: ${analyticsAction.value}, search term: $searchTerm")
        mParticle.trackEvent(SearchTextEvent(mParticleEventName, searchTerm))
    }

    fun trackNotificationSettingsChanged(notificationsEnabled: Boolean) {
        // One of two actions is chosen from the flag. The mParticle event below carries the raw
        // boolean instead.
        val action = if (notificationsEnabled) AnalyticsAction.NOTIFICATION_ENABLED else AnalyticsAction.NOTIFICATION_DISABLED
        trackPageEventAction(action)

        mParticle.trackEvent(NotificationEnabledEvent(notificationsEnabled))
    }

    /** Quiet time switched on or off; when on, with its start and end ("HH:mm"). */
    fun trackQuietTimeEnabled(enabled: Boolean, startTime: String?, endTime: String?) {
        // Turning quiet time on sends two events, the switch and the time range; turning it off
        // sends only the switch.
        mParticle.trackEvent(QuietTimeEnabledEvent(enabled))
        if (enabled) mParticle.trackEvent(QuietTimeChangedEvent(startTime, endTime))
        logCrashlytics("Quiet time enabled: $enabled")
    }

    fun trackQuietTimeChanged(startTime: String?, endTime: String?) {
        mParticle.trackEvent(QuietTimeChangedEvent(startTime, endTime))
        logCrashlytics("Quiet time changed: $startTime - $endTime")
    }

    /** The captions button of the vertical video player for the video [videoId]. */
    fun trackVerticalVideoClosedCaptionsClick(videoId: String) {
        trackVerticalVideoClick("closed captions", videoId)
    }

    /** The volume button of the vertical video player for the video [videoId], muting or unmuting. */
    fun trackVerticalVideoVolumeClick(videoId: String, isMuted: Boolean) {
        trackVerticalVideoClick(if (isMuted) "mute" else "unmute", videoId)
    }

    /**
     * The control label doubles as the event name and as the POSITION value. The video id travels
     * under the URL key.
     */
    private fun trackVerticalVideoClick(control: String, videoId: String) {
        val contextData = HashMap<String, String>()
        contextData[MParticleKey.LOCATION.value] = "vertical video"
        contextData[MParticleKey.POSITION.value] = control
        contextData[MParticleKey.URL.value] = videoId
        // The entries are merged into the event's own info after it is built, so they replace any
        // same-named keys it set.
        mParticle.trackEvent(PageClickedEvent(control).apply { info.putAll(contextData) })
        logCrashlytics("Vertical video $control click, video: $videoId")
    }

    /**
     * The position is zero-based: position 2 is reported as slide "3". A null name becomes an
     * empty string.
     */
    fun trackSlideshowAction(action: AnalyticsAction, slideshowName: String?, position: Int) {
        val name = slideshowName.orEmpty()
        val number = "${position + 1}"
        val contextData = HashMap<AdobeContextData, String>()
        contextData[AdobeContextData.SLIDESHOW_ACTION] = action.value
        contextData[AdobeContextData.SLIDESHOW_NAME] = name
        contextData[AdobeContextData.SLIDESHOW_NUMBER] = number
        trackActionBase(action, contextData = contextData)

        logCrashlytics("Action: ${action.value}, name: $name, number: $number")
    }

    // Social tracking
    fun trackShareAction(action: AnalyticsAction, platform: String, adobeMap: Map<String, String>) {
        val contextData = HashMap<String, String>()
        contextData[AdobeContextData.SOCIAL_ACTION.value] = action.value
        contextData[AdobeContextData.SOCIAL_PLATFORM.value] = platform
        // Added last, so caller entries can override the action and platform keys. The keys are
        // already strings, so the conversion in trackActionBase is skipped.
        contextData.putAll(adobeMap)
        adobe.trackAction(action, contextData)
        logCrashlytics("Action: ${action.value}, social platform: $platform")
    }

    fun trackExitLink(uri: Uri) {
        val action = AnalyticsAction.EXIT_LINK_TAPPED
        val contextData = HashMap<AdobeContextData, String>()
        contextData[AdobeContextData.EXIT_LINK] = uri.toString()
        trackActionBase(action, contextData = contextData)

        logCrashlytics("Action: ${action.value}, exit link: $uri")
        mParticle.trackEvent(ExitLinkEvent(uri.toString()))
    }

    private fun trackActionBase(analyticsAction: AnalyticsAction, contextData: HashMap<AdobeContextData, String>) {
        adobe.trackAction(analyticsAction, util.convertContextDataMapping(contextData))
    }

    fun trackNotificationOpened(message: PushMessage, buttonId: String? = null) {
        // Adobe and the crash log hear only about taps on the notification body. mParticle gets
        // every open, with the button id when there is one.
        if (buttonId == null) {
            val action = AnalyticsAction.NOTIFICATION_OPEN
            val contextData = HashMap<AdobeContextData, String>()
            // Fall back to the title when the alert text is empty
            contextData[AdobeContextData.NOTIFICATION_TITLE] = message.alert?.ifEmpty { message.title }.orEmpty()
            contextData[AdobeContextData.PAGE_EVENTS] = action.value
            trackActionBase(action, contextData = contextData)
            val link = message.pushBundle.getString("link")
            val url = message.pushBundle.getString("url")
            // A missing external key is logged as "false".
            val external = message.pushBundle.getString("external") ?: "false"
            logCrashlytics("Action: ${action.value}, link: $link, url: $url, exterrnal: $external, buttonId: $buttonId")
        }
        mParticle.trackEvent(NotificationOpenedEvent(message, buttonId))
    }
    // endregion

    // Content fetch tracking
    fun trackContentLoaded(url: String, etag: String?, lastModified: String?) {
        // The etag goes to mParticle but is left out of the crash-log line.
        mParticle.trackEvent(ContentLoadedEvent(url, etag, lastModified))
        logCrashlytics("Content Loaded, url: $url, lastModified: $lastModified")
    }

    fun trackStoryLoaded(story: String) {
        mParticle.trackEvent(StoryLoadedEvent(story))
        logCrashlytics("Story Loaded, url: $story")
        // Kept as a crash key, so a crash report shows the last story loaded.
        AppModule.crashManager.set(CrashlyticsKey.LAST_ARTICLE_URL, story)
    }

    fun trackErrorEvent(error: AnalyticsError) {
        mParticle.trackEvent(ErrorEvent(error.info))
        // Keys listed in personalDataMParticleKeys are removed before the error info reaches the
        // crash log; the mParticle event gets the full map.
        logCrashlytics("Error, info: ${error.info.filterNot { it.key in personalDataMParticleKeys }.entries.joinToString {(key, value) -> "$key: $value"}}")
    }

    fun trackAirshipRegistration(pushManager: PushManager) {
        mParticle.trackEvent(AirshipRegistrationEvent(pushManager))
        logCrashlytics("Push registered")
    }

    // Notification tracking
    fun trackNotificationReceived(message: PushMessage, isBackground: Boolean) {
        mParticle.trackEvent(NotificationReceivedEvent(message, isBackground))
        logCrashlytics("Notification Received, title: ${message.title}, " +
                "url: ${message.pushBundle.getString("url")}, " +
                "link: ${message.pushBundle.getString("link")}, " +
                "background: $isBackground")
    }

    fun activityCreate() {
        configureChartbeat()
    }

    // Analytics session start with mParticle
    fun trackAppLaunchEvent() {
        mParticle.trackEvent(AppLaunchEvent())
        logCrashlytics("Application Launch")
        // Stores the install id from userIdUtils as a crash key on each launch.
        AppModule.crashManager.set(CrashlyticsKey.INSTALL_ID, AppModule.userIdUtils.userId)
    }

    // Email tracking
    fun trackEmailSubscribedEvent(email: String) {
        // The email is added to mParticle before the subscribe event is sent.
        mParticle.addEmail(email)
        mParticle.trackEvent(EmailSubscribedEvent(email))
        logCrashlytics("Email subscribed")
    }

    fun trackOnboardingSkippedEvent() {
        val contextData = HashMap<AdobeContextData, String>()
        val action = AnalyticsAction.ONBAORDING_SKIPPED
        contextData[AdobeContextData.LINK_LOCATION] = "onboarding"
        contextData[AdobeContextData.LINK_POSITION] = "skip"
        contextData[AdobeContextData.PAGE_EVENTS] = action.value
        trackActionBase(action, contextData = contextData)

        logCrashlytics("Action: ${action.value}, link location: onboarding, link position: skip")
        // Sent after the Adobe action, with no extra data.
        mParticle.trackEvent(OnboardingSkippedEvent())
    }

    // Location Tracking
    fun enableLocationTracking() {
        // Clears any location the user set by hand before automatic tracking is switched on.
        mParticle.setLocation(null)
        mParticle.enableLocationTracking()
        logCrashlytics("Enable Location Tracking")
    }

    fun trackUserDefinedLocation(location: Location) {
        // Automatic tracking is turned off first, so the user's location is not replaced by a
        // detected one.
        mParticle.disableLocationTracking()
        mParticle.setLocation(location)
        logCrashlytics("User Defined Location")
    }

    fun disableLocationTracking() {
        // Both the manual location and automatic tracking are cleared, and the change itself is
        // recorded as an event.
        mParticle.setLocation(null)
        mParticle.disableLocationTracking()
        mParticle.trackEvent(LocationOffEvent())
        logCrashlytics("Disable Location Tracking")
    }

    fun trackSelectLocation(pageLocation: String) {
        mParticle.trackEvent(SelectLocationEvent(pageLocation))
        logCrashlytics("Select location tracking")
    }

    fun trackSelectZipCode(pageLocation: String) {
        mParticle.trackEvent(SelectZipCodeEvent(pageLocation))
        logCrashlytics("Select Zip Code tracking")
    }

    /**
     * Does nothing until activityResume has created the Comscore component.
     */
    private fun trackStreamingAnalyticsPlaylist() {
        comscore?.trackStreamingAnalyticsPlaylist()
    }

    fun trackStreamingAnalyticsAd(mapping: HashMap<String, String>, length: String) {
        // Registers the ad metadata with its length and then sends a PLAY at position 0. While
        // Comscore is absent, only the PLAY log line is written.
        comscore?.trackStreamingAnalyticsClip(mapping, ComScoreMediaType.AD.value, length)
        trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0)
    }

    fun trackStreamingAnalyticsClip(mapping: HashMap<String, String>) {
        // Same sequence as the ad version, but with the video media type and no length.
        comscore?.trackStreamingAnalyticsClip(mapping, ComScoreMediaType.VIDEO.value)
        trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0)
    }

    fun trackStreamingAnalyticsEvent(event: ComscoreComponent.VideoStreamEventType, position: Long) {
        comscore?.trackStreamingAnalyticsEvent(event, position)
        // Logged even when comscore is null and nothing is sent.
        logCrashlytics("Video stream event: ${event.name}, position: $position")
    }

    fun activityDestroy() {
        // Only mParticle is cleaned up when an activity is destroyed.
        mParticle.cleanUp()
    }

    // region ComScore
    fun activityResume(activity: Activity) {
        // Needs initialize to have run, since adobe is lateinit.
        adobe.resume(activity)
        if (comscore == null) {
            comscore = ComscoreComponent(AppModule.application, AppModule.eventBus)
            // Applies consent stored by an earlier setUserConsent. If none was given, the
            // component keeps its own default.
            optedInStatus?.let { comscore?.updateUserConsent(it) }
        }
        // Paired with notifyExitForeground in activityPause.
        Analytics.notifyEnterForeground()
    }

    fun activityPause() {
        adobe.pause()
        Analytics.notifyExitForeground()
    }

    /**
     * Delivered through the bus registration made in initialize. It stores the Airship channel id
     * as a global value for the analytics events.
     */
    fun onEventMainThread(event: NBCAutopilot.TakeOffEvent) {
        // set Airship id as a global analytics value
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.AIRSHIP_ID, UAirship.shared().channel.id)
    }

    fun setUserConsent(optedIn: Boolean) {
        // Stored first so that a Comscore component created later can still receive it.
        optedInStatus = optedIn
        comscore?.updateUserConsent(optedIn)
    }
    // endregion

    private val personalDataAdobeKeys = listOf(
        AdobeContextData.CHANNEL_ID,
        AdobeContextData.VIDEO_VISITOR_ID,
        AdobeContextData.OMNITURE_ID,
    )

    /**
     * Compared with the error map's string keys, so it holds the values and not the enum entries.
     */
    private val personalDataMParticleKeys = listOf(
        MParticleKey.ADOBE_MARKETING_CLOUD_ID.value,
        MParticleKey.AIRSHIP_ID.value,
        MParticleKey.AMAZON_ID.value,
        MParticleKey.GAID.value,
    )
}
