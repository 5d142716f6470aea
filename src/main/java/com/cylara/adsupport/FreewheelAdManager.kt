/*
 * Runs a FreeWheel preroll ad break in front of a video. Construction builds one ad request with
 * site section, video asset, targeting, privacy key-values and a single preroll slot, and it
 * registers event listeners on a new ad context. begin() submits that request. When the request
 * completes, the preroll slots are queued and played in turn, with each slot-ended event advancing
 * the queue, until end() marks the break finished and calls Listener.timeToPlay. A Runnable posted
 * on the container polls the slot playhead once a second and ends a stalled break, while the
 * public lifecycle and main-video methods pass states on to the ad context.
 */
package com.cylara.adsupport

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.widget.FrameLayout
import com.ixdenor.analytics.mobile.util.FWTrackerManager
import com.cylara.analytics.CCPAString
import com.cylara.analytics.ComscoreComponent
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.analytics.Privacy
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.DebugHelper
import com.cylara.utils.DeviceInfoUtils
import com.cylara.video.requestAudioFocus
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.CapabilityConfiguration
import tv.freewheel.ad.request.config.KeyValueConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.TemporalSlotConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration
import tv.freewheel.extension.ExtensionManager

@Suppress("MemberVisibilityCanBePrivate")
class FreewheelAdManager(
    val targetingMap: Map<String, String>,
    private val configData: ConfigData,
    private val container: FrameLayout,
    private val listener: Listener,
    private val videoAnalytics: MediaPlayerAnalytics,
    private val videoInfo: NBCVideoInfo,
    private val playerHeight: Int,
    private val playerWidth: Int
) {
    /**
     * Passed as the timeout of the single ad request submitted in begin().
     */
    private val AD_LOADING_TIMEOUT = 5.0
    /**
     * Compared with bufferDelay, which grows by one per 1000 ms poll while the playhead is
     * unchanged. The check is ++bufferDelay > 10.0, so the break ends on the 11th unchanged poll,
     * about 11 seconds after a freeze.
     */
    private val BUFFER_TIMEOUT = 10.0
    private val COMSCORE_PLATFORM = "android"
    private val COMSCORE_IMPL_TYPE = "a"
    /**
     * Sent for all four comscore keys when limit-ad-tracking is on.
     */
    private val COMSCORE_NONE = "none"

    /**
     * Set by end() and dispose(). It stops the buffer poll, and setVideoState only forwards
     * main-video states once this is true.
     */
    var hasRolled = false
        private set

    /**
     * Makes begin() submit the request at most once. dispose() also sets it, so a later begin()
     * only calls timeToPlay.
     */
    var hasStarted = false
        private set

    /**
     * True from slot start or ad resume until ad pause, end() or dispose(). Losing audio focus
     * pauses the ad only while this is true.
     */
    var isPlaying = false
        private set

    /**
     * Registered when focus is requested on slot start and ad resume, and released on slot end.
     * Only a permanent loss pauses the ad, so transient losses are ignored.
     */
    private val afChangeListener: AudioManager.OnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying) {
            pause()
        }
    }

    private val eventTracker = AppModule.eventTracker

    /**
     * Set once the request completes and reset by end(). Slot-started events before that return
     * early, with no onStart or ad analytics.
     */
    private var hasLoadedPreroll = false

    /**
     * Each read takes AppModule.adManager and sets its network again, with a null network id
     * becoming 0.
     */
    private val adManager: IAdManager
        get() = AppModule.adManager.apply {
            setNetwork(configData.networkID ?: 0)
        }

    private val fwContext: IAdContext = adManager.newContext()

    /* Preroll slots to be played in succession */
    private var pendingPrerollSlots: MutableList<ISlot> = mutableListOf()

    private val fwConstants: IConstants
    private val adRequestConfig: AdRequestConfiguration
    /**
     * The slot being played. playNextPreroll sets it and end() clears it, so hasActiveSlot is
     * false outside a break.
     */
    private var currSlot: ISlot? = null

    val hasActiveSlot: Boolean
        get() = currSlot != null

    /**
     * Stops the stall poll and resets the playback flags. If a slot was active it reports ad end,
     * then clears the slot and hands control back through timeToPlay. Nothing stops a repeat call,
     * and every call invokes timeToPlay again.
     */
    fun end() {
        container.removeCallbacks(adBufferRunnable)
        hasRolled = true
        hasLoadedPreroll = false
        isPlaying = false

        if (currSlot != null) {
            eventTracker.trackActionClipAdEnd(videoInfo)
            // The playhead is truncated to whole seconds, for example 12.7 becomes 12, and the
            // value is 0 when no slot is active.
            eventTracker.trackStreamingAnalyticsEvent(
                ComscoreComponent.VideoStreamEventType.END,
                (currSlot?.getPlayheadTime())?.toInt()?.toLong() ?: 0
            )
        }

        // Cleared only after the analytics above, which still read the playhead from this slot.
        currSlot = null
        listener.timeToPlay()
    }

    /**
     * Reports the ad start with the first ad instance id, or "" when there is none, and the slot's
     * total duration, then reports an ad play event.
     */
    fun trackOnClipStart() {
        eventTracker.trackActionClipAdStart(
            videoInfo,
            videoAnalytics.mediaScreen,
            currSlot?.getAdInstances()?.elementAtOrNull(0)?.getAdId()?.toString() ?: "",
            currSlot?.getTotalDuration() ?: 0.0, 1
        )
        eventTracker.trackActionClipAdPlay(videoInfo)
    }

    /**
     * Only the first call submits the request, and the result arrives later through the
     * EVENT_REQUEST_COMPLETE listener. Any later call hands control back straight away.
     */
    fun begin() {
        when {
            !hasStarted -> {
                hasStarted = true
                fwContext.submitRequestWithConfiguration(adRequestConfig, AD_LOADING_TIMEOUT)
            }
            else -> {
                listener.timeToPlay()
            }
        }
    }

    /**
     * Counts polls in a row with an unchanged playhead and returns to 0 when the playhead moves.
     * pause() and resume() do nothing while it is 1 or more.
     */
    private var bufferDelay = 0
    /**
     * Playhead seen at the previous poll, which is compared with the current one.
     */
    private var lastSlotPosition: Double = 0.0
    /**
     * Assigned in init, because the Runnable refers to itself to repost.
     */
    private lateinit var adBufferRunnable: Runnable

    /**
     * Replaces the queue with the response's preroll slots and notifies onPrepared. It sets
     * hasLoadedPreroll before the first play so that slot's start event is not skipped.
     */
    private fun handleAdManagerRequestComplete(fwContext: IAdContext) {
        pendingPrerollSlots = fwContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL)

        listener.onPrepared()
        hasLoadedPreroll = true
        playNextPreroll()
    }

    /**
     * Takes slots from the front of the queue, in response order. An empty queue ends the break. A
     * play() that throws is reported as nonfatal and ends the break, and the slots still queued
     * are not tried.
     */
    private fun playNextPreroll() {
        val nextSlot = if (pendingPrerollSlots.isEmpty()) null else {
            pendingPrerollSlots.removeAt(0)
        }
        when {
            nextSlot != null -> {
                currSlot = nextSlot
                try {
                    nextSlot.play()
                } catch (e: Exception) {
                    AppModule.crashManager.reportNonfatal(e, "playNextPreroll")
                    end()
                }
            }
            else -> {
                end()
            }
        }
    }

    /**
     * True between slot start and slot end. Pause analytics are sent only while it is set.
     */
    private var started = false

    private fun parseDuration(duration: String?): Double {
        if (duration == "live") {
            return 600.0
        } else {
            val times = duration?.split(":".toRegex())
            if (times != null && times.size == 3) {
                val hours = times[0].toDouble()
                val minutes = times[1].toDouble()
                val seconds = times[2].toDouble()
                return (hours * 60 * 60) + (minutes * 60) + seconds
            }
        }
        return 0.0
    }

    init {
        // Registers the tracker extension under this name before the context loads it by the same
        // name.
        ExtensionManager.registerExtension("FWTrackerManager", FWTrackerManager::class.java)
        fwContext.loadExtension("FWTrackerManager")
        fwConstants = fwContext.getConstants()

        // Set up the request parameters
        val externalAdvertiserId = videoInfo.externalAdvertiserId
        adRequestConfig = AdRequestConfiguration(configData.serverUrl, configData.androidPlayerProfile)
        val siteSectionConfig = SiteSectionConfiguration(videoInfo.freewheelSection, IConstants.IdType.CUSTOM)
        // Live videos use the live site section id, and all other videos use the on-demand id.
        siteSectionConfig.setSiteSectionId(if (videoInfo.isLive) configData.siteSectionLiveId else configData.siteSectionOnDemandId)
        siteSectionConfig.setNetworkId(configData.siteSectionNetworkID ?: 0)
        siteSectionConfig.setFallbackId(configData.siteSectionFallbackID.toString())
        adRequestConfig.setSiteSectionConfiguration(siteSectionConfig)
        // Describe the video asset for ad insertion
        val vac = VideoAssetConfiguration(
            externalAdvertiserId, IConstants.IdType.CUSTOM,
            parseDuration(videoInfo.videoDuration), IConstants.VideoAssetDurationType.EXACT,
            IConstants.VideoAssetAutoPlayType.ATTENDED
        )
        vac.setNetworkId(configData.videoAssetNetworkID ?: 0)
        vac.setFallbackId(configData.assetFallbackID.toString())
        adRequestConfig.setVideoAssetConfiguration(vac)

        // Interjecting custom targeting information from other sources
        targetingMap.entries.forEach {
            adRequestConfig.addKeyValueConfiguration(
                KeyValueConfiguration(
                    it.key,
                    it.value
                )
            )
        }

        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_did_google_advertising_id", configData.deviceAdvertisingId))
        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_h_user_agent", DeviceInfoUtils.getUserAgent()))
        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_app_bundle", AppModule.context.packageName))
        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_player_height", playerHeight.toString()))
        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_player_width", playerWidth.toString()))
        // If this is null, neither _fw_is_lat nor any comscore key is sent. If true, "1" is sent
        // with every comscore key set to "none". If false, "0" is sent with the device name,
        // advertising id and platform values.
        val isLimitAdTrackingEnabled = AppModule.adIdHelper.limitAdTracking
        if (isLimitAdTrackingEnabled != null) {
            adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_is_lat", isLimitAdTrackingEnabled.toNumericalString()))
            if (isLimitAdTrackingEnabled) {
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_device", COMSCORE_NONE))
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_did_x", COMSCORE_NONE))
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_platform", COMSCORE_NONE))
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_impl_type", COMSCORE_NONE))
            } else {
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_device", DeviceInfoUtils.getDeviceName()))
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_did_x", configData.deviceAdvertisingId))
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_platform", COMSCORE_PLATFORM))
                adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("comscore_impl_type", COMSCORE_IMPL_TYPE))
            }
        }
        adRequestConfig.addCapabilityConfiguration(
            CapabilityConfiguration(
                "requiresAdvancedCallbackUrls",
                IConstants.CapabilityStatus.ON
            )
        )

        // The US privacy string is sent only when CCPAString reports it valid.
        if (CCPAString.isValid()) {
            adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_us_privacy",CCPAString.value))
        }

        val gpp = Privacy.gpp
        gpp?.let {
            adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("gpp", gpp))
        }

        // Replace every _ in the GPP section ids with ,
        val sid = Privacy.gppSid
        sid?.let {
            // For example "2_7" becomes "2,7".
            val fSid: String = sid.replace("_", ",")
            adRequestConfig.addKeyValueConfiguration(
                KeyValueConfiguration("gpp_sid", fSid)
            )
        }

        adRequestConfig.addKeyValueConfiguration(KeyValueConfiguration("_fw_vcid2", AppModule.userIdUtils.userId))

        // Adding a preroll slot
        adRequestConfig.addSlotConfiguration(
            TemporalSlotConfiguration(
                "preroll", fwConstants.ADUNIT_PREROLL(), 0.0
            )
        )

        // Live videos use the live request mode
        if (videoInfo.videoDuration == "live") {
            adRequestConfig.setAdRequestMode(IConstants.RequestMode.LIVE)
        }
        // Stops the ad if its playhead does not move for too long
        adBufferRunnable = Runnable {
            if (isPlaying && !hasRolled) {
                if (currSlot?.getPlayheadTime() == lastSlotPosition) {
                    if (++bufferDelay > BUFFER_TIMEOUT) {
                        lastSlotPosition = 0.0
                        currSlot?.stop()
                        end()
                    }
                } else {
                    bufferDelay = 0
                }
                container.postDelayed(adBufferRunnable, 1000)
                lastSlotPosition = currSlot?.getPlayheadTime() ?: 0.0
            }
        }
        NBCLog.d("FREEWHEEL", "Targeting section : ${videoInfo.freewheelSection}")

        // Setting up the activity and the video display base
        fwContext.setActivity(container.context as Activity)
        fwContext.registerVideoDisplayBase(container)

        // Turn off FreeWheel's click detection
        fwContext.setParameter(fwConstants.PARAMETER_CLICK_DETECTION(), "false", IConstants.ParameterLevel.OVERRIDE)

        // Removing the poll means a paused ad is never ended as stalled. Pause analytics are
        // skipped unless a slot has started, and the host always gets onPause.
        fwContext.addEventListener(fwConstants.EVENT_AD_PAUSE()) {
            NBCLog.d("FREEWHEEL", "EVENT AD PAUSED")
            isPlaying = false
            container.removeCallbacks(adBufferRunnable)
            val currSlot = currSlot
            if (started) {
                eventTracker.trackStreamingAnalyticsEvent(
                    ComscoreComponent.VideoStreamEventType.PAUSE,
                    (currSlot?.getPlayheadTime())?.toLong() ?: 0
                )
                eventTracker.trackActionClipAdPause(videoInfo, videoAnalytics.mediaScreen)
            }
            listener.onPause()
        }

        // reset variables when ad ends, and check whether to care if ended or not.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED()) { e ->
            started = false
            // Release the audio focus held for the ad
            val audioManager = AppModule.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(afChangeListener)
            NBCLog.d("FREEWHEEL", "EVENT SLOT ENDED")
            val dataEnded = e.getData()
            for (entry in dataEnded) NBCLog.d(
                "FREEWHEEL",
                "" + entry.key + ": " + entry.value
            )
            val currSlot = currSlot
            NBCLog.d("FREEWHEEL", "currslot duration: ${currSlot?.getTotalDuration()}")
            if (currSlot != null && currSlot.getTotalDuration() > 0) {
                val customId = dataEnded[fwConstants.INFO_KEY_SLOT_CUSTOM_ID()] as String
                if (fwContext.getSlotByCustomId(customId).getSlotTimePositionClass() === IConstants.TimePositionClass.PREROLL) {
                    playNextPreroll()
                }
            } else {
                end()
            }
            listener.onEnd()
        }


        // Requests audio focus again and restarts the stall poll after a pause.
        fwContext.addEventListener(fwConstants.EVENT_AD_RESUME()) {
            // Request audio focus for the ad
            requestAudioFocus(AppModule.context, afChangeListener)
            isPlaying = true
            container.post(adBufferRunnable)
            NBCLog.d("FREEWHEEL", "EVENT AD RESUME")
            listener.onResume()
            eventTracker.trackStreamingAnalyticsEvent(
                ComscoreComponent.VideoStreamEventType.PLAY,
                (currSlot?.getPlayheadTime())?.toLong() ?: 0
            )
            eventTracker.trackActionClipAdPlay(videoInfo)
        }

        fwContext.addEventListener(fwConstants.EVENT_AD_STARTED()) {
            NBCLog.d("FREEWHEEL", "EVENT AD STARTED")
        }


        // The poll is removed before it is posted, so a new slot runs a single poll loop. Early
        // returns skip onStart and analytics before the request completes or for a zero-length
        // slot. The duration is truncated to whole seconds before scaling, for example 30.5 gives
        // 30000 ms.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED()) { e ->
            started = true
            requestAudioFocus(AppModule.context, afChangeListener)
            NBCLog.d("FREEWHEEL", "EVENT SLOT STARTED")
            for (entry in e.getData()) NBCLog.d("FREEWHEEL", entry.key + ": " + entry.value)
            val slotInfo = currSlot
            NBCLog.d("FREEWHEEL", "SLOT INFO: " + slotInfo?.getTotalDuration())
            isPlaying = true
            container.removeCallbacks(adBufferRunnable)
            container.post(adBufferRunnable)
            if (!hasLoadedPreroll) return@addEventListener
            if (slotInfo == null || slotInfo.getTotalDuration() <= 0) return@addEventListener
            listener.onStart(slotInfo.getTotalDuration().toInt() * 1000L)
            eventTracker.trackStreamingAnalyticsAd(
                videoInfo.comscore,
                "${slotInfo.getTotalDuration().toInt() * 1000}"
            )
            trackOnClipStart()
        }

        // The success flag is read as text, and only "true", in any letter case, plays the
        // prerolls. A missing flag reads as "null" and, like any failure or other event type, ends
        // the break so the main video can play.
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE()) { e ->
            val data = e.getData().entries.map { "${it.key}: ${it.value} -- " }
            NBCLog.d("FREEWHEEL", "EVENT REQUEST COMPLETE MESSAGE: $data")
            val envelopeType = e.getType()
            val adResponseSuccess = e.getData()[fwConstants.INFO_KEY_SUCCESS()].toString()
            when (envelopeType) {
                fwConstants.EVENT_REQUEST_COMPLETE() -> if (adResponseSuccess.toBoolean()) {
                    handleAdManagerRequestComplete(fwContext)
                } else {
                    end()
                }
                else -> end()
            }
        }

        fwContext.addEventListener(fwConstants.EVENT_REQUEST_INITIATED()) { e ->
            val data = e.getData().entries.map { "${it.key}: ${it.value} -- " }
            NBCLog.d("FREEWHEEL", "EVENT REQUEST INITIATED MESSAGE: $data")
        }
    }

    /**
     * Callbacks to the host. timeToPlay means the main video may now play, and it can be called
     * more than once.
     */
    interface Listener {
        fun onPrepared()
        fun onStart(adDuration: Long)
        fun onPause()
        fun onResume()
        fun onEnd()
        fun timeToPlay()
    }

    /**
     * Every field is nullable. The null network ids fall back to 0 where they are used.
     */
    data class ConfigData(
        val serverUrl: String?,
        val networkID: Int?,
        val androidPlayerProfile: String?,
        val siteSectionNetworkID: Int?,
        val siteSectionFallbackID: Int?,
        val videoAssetNetworkID: Int?,
        val assetFallbackID: Int?,
        val deviceAdvertisingId: String?,
        val siteSectionLiveId: String?,
        val siteSectionOnDemandId: String?
    )

    /**
     * Marks the break as finished without calling the listener, so a later begin() only calls
     * timeToPlay, and then it releases the ad context.
     */
    fun dispose() {
        hasStarted = true
        hasRolled = true
        isPlaying = false
        fwContext.dispose()
    }

    /**
     * Click detection is turned off on the context, so a click reaches the ad only through this
     * call. The click event goes to the first ad instance's renderer and is dropped if there is no
     * slot or no instance.
     */
    fun visitAd() {
        val currSlot = currSlot
        val rendererController = currSlot?.getAdInstances()?.firstOrNull()?.getRendererController()
        rendererController?.processEvent(fwConstants.EVENT_AD_CLICK())
    }

    fun pause() {
        // Ignored while a stall is being counted.
        if (bufferDelay < 1) currSlot?.pause()
    }

    fun resume() {
        if (bufferDelay < 1) currSlot?.resume()
    }

    fun getProgressMillis(): Long {
        // The playhead is truncated before scaling, for example 12.7 s gives 12000.
        return ((currSlot?.getPlayheadTime() ?: 0.0).toLong() * 1000)
    }

    fun getDurationMillis(): Long {
        return ((currSlot?.getTotalDuration() ?: 0.0).toLong() * 1000)
    }

    fun mainVideoIsPlaying() {
        // Passed on only after the ad break has ended, as setVideoState checks hasRolled.
        setVideoState(IConstants.VideoState.PLAYING, "VIDEO_STATE_PLAYING")
    }

    fun mainVideoIsPaused() {
        setVideoState(IConstants.VideoState.PAUSED, "VIDEO_STATE_PAUSED")
    }

    fun mainVideoIsComplete() {
        setVideoState(IConstants.VideoState.COMPLETED, "VIDEO_STATE_COMPLETED")
    }

    fun mainVideoIsStopped() {
        setVideoState(IConstants.VideoState.STOPPED, "VIDEO_STATE_STOPPED")
    }

    fun onResume() {
        setActivityState(IConstants.ActivityState.RESUMED, "ACTIVITY_STATE_RESUME")
    }

    fun onStart() {
        setActivityState(IConstants.ActivityState.STARTED, "ACTIVITY_STATE_START")
    }

    /**
     * Amazon devices pause here, and other devices pause in onStop. Either way the context gets
     * PAUSED once before the ad is paused.
     */
    fun onPause() {
        if (DeviceInfoUtils.isAmazonDevice)   //Amazon only code
        {
            setActivityState(IConstants.ActivityState.PAUSED, "ACTIVITY_STATE_PAUSE")
            pause()
        }
    }

    fun onStop() {
        if (!DeviceInfoUtils.isAmazonDevice)  //Non-Amazon devices
        {
            setActivityState(IConstants.ActivityState.PAUSED, "ACTIVITY_STATE_PAUSE")
            pause()
        }
        setActivityState(IConstants.ActivityState.STOPPED, "ACTIVITY_STATE_STOP")
    }

    fun onDestroy() {
        setActivityState(IConstants.ActivityState.DESTROYED, "ACTIVITY_STATE_DESTROY")
    }

    /**
     * Before the break has ended the state is dropped, with no debug message. After it, the state
     * is posted as a debug message and passed to the context.
     */
    private fun setVideoState(state: IConstants.VideoState, stateName: String) {
        if (hasRolled) {
            AppModule.eventBus.post( DebugHelper.MessageEvent("Freewheel $stateName"))
            fwContext.setVideoState(state)
        }
    }

    /**
     * Activity states are always passed on, whatever the ad break's state.
     */
    private fun setActivityState(state: IConstants.ActivityState, stateName: String) {
        AppModule.eventBus.post( DebugHelper.MessageEvent("Freewheel $stateName"))
        fwContext.setActivityState(state)
    }

    companion object {

        /**
         * @Return - "1" if true, "0" if false
         */
        private fun Boolean.toNumericalString() = when (this) {
            true -> "1"
            else -> "0"
        }
    }
}
