/*
 * Drives video playback for a host app. Construction initialises the core video SDK; on success,
 * or on a DRM init failure, it applies DRM settings, refreshes advertising IDs and, when auth is
 * enabled and configured, initialises an auth manager before reporting to the LoaderListener.
 * playVideo releases any current player, waits for the advertising-ID refresh, stores the metadata
 * and routes non-free LINEAR or LONGFORM content through an authentication check and resource
 * authorisation; all other content goes straight to player creation. Settings such as DVR window
 * mode, friendly obstruction views and app data protection are cached here so each new player
 * picks them up.
 */
package com.calrara.streamsentrycore

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.calrara.streamsentrycore.auth.AuthManagerImpl
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.LoaderListener
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.player.CoreVideoPlayer
import com.calrara.streamsentrycore.player.SSPlayer
import com.calrara.streamsentrycore.shared.CoreVideoConfiguration
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.shared.StreamSentryShared.Companion.free
import com.calrara.streamsentrycore.shared.StreamSentryShared.Companion.manual
import com.calrara.streamsentrycore.shared.StreamSentryShared.Companion.mediaMetadata
import com.calrara.streamsentrycore.shared.StreamSentryShared.Companion.normal
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlayerStatus
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlayerStatusEvent
import com.calrara.streamsentrycore.shared.StreamSentryShared.environment
import com.calrara.streamsentrycore.shared.StreamSentryShared.videoType
import com.calrara.streamsentrycore.util.DRMUtil
import com.calrara.streamsentrycore.util.SSEventBus
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.data.LoggingConfiguration
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The init block calls initCVSDK during construction, so loaderListener hears its result later
 * through the SDK callbacks rather than from the constructor.
 */
class SSController constructor(private val application: Application,
                                private var streamSentryConfiguration: StreamSentryConfiguration,
                                private var env: environment,
                                private val mParticleId: String,
                                loaderListener: LoaderListener,
                                private var usesAuth: Boolean,
                                private var adobeAppId: String,
                                loggingConfiguration: LoggingConfiguration) {

    private val TAG = "SSController"

    /**
     * Stays null until selectPlayer runs with both videoContext and eventID set; every
     * player-control method below is a no-op or returns false while it is null.
     */
    private var player: SSPlayer? = null

    /**
     * Set together with videoContext by setPlayerView; initPlayer reports an init failure instead
     * of building the view when this is null.
     */
    private var playerView: ViewGroup? = null

    private var videoContext: Context? = null

    /**
     * Written by playVideo before the old player is released, so selectPlayer sees the type of the
     * new request.
     */
    private var eventID: videoType? = null

    /**
     * Filled from the metadata in setCurrentMetadata or by playerRestoreSession, and handed to the
     * next player's init.
     */
    private var resumeFromMs: Long? = null

    private var currentMetadata: ExternalMetadataObject? = null

    /**
     * Assigned first in initCVSDK, so it exists before any player is built; the same instance goes
     * to initCoreSdk and to every CoreVideoPlayer, and createPlayer sets its
     * externalMetadataObject.
     */
    private lateinit var videoProvider: VPIP

    private var authManager: SSAuthManager? = null

    /**
     * Set only in onAuthenticated during checkAuth; for free content it keeps whatever value it
     * already had when passed to the player's init.
     */
    private var mvpd: MVPD? = null

    private var externalAdvertiseID: String? = null

    private var videoInitiate: String? = null

    private var videoScreen: String? = null

    private var mediaURL: String? = null

    private var mutedAutoPlay: Boolean = false

    private var appDataProtection: AppDataProtection? = null

    private var customMvpdHash: String? = null

    /**
     * Cached with dvrWindowMode below so that a player created after the setter was called still
     * receives the value in initPlayer.
     */
    private var friendlyObstructionViews: List<View> = ArrayList()

    private var dvrWindowMode: DVRWindowMode = DVRWindowMode.DEFAULT

    init {

        initCVSDK(loaderListener, loggingConfiguration)
    }

    private fun initCVSDK(loaderListener: LoaderListener, loggingConfiguration: LoggingConfiguration) {

        videoProvider = VPIP()
        // initSuccess emits InitReady and then runs initComponents. frameworkErrorCallback reports
        // the failure and calls onError with code 1 without running initComponents, so authManager
        // stays null. drmErrorCallback still emits InitReady and continues, carrying the DRM error
        // into initComponents.
        CoreVideoConfiguration.initCoreSdk(
            context = application,
            vpip = videoProvider,
            streamSentryConfiguration = streamSentryConfiguration,
            adobeAppId = adobeAppId,
            loggingConfiguration = loggingConfiguration,
            callbackInitializationSuccess = {
                StreamSentryShared.sendEvent(SSPlayerStatusEvent(SSPlayerStatus.InitReady, Any()))
                initComponents(loaderListener)
            },
            callbackInitializationFailed = {
                with(SSErrorManager) {
                    // The location string is "className|lineNumber" of the current thread's stack
                    // frame at index StreamSentryShared.stackTrace.
                    sendErrorPlayerInitFailure(
                        Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className + "|" +
                                Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber,
                        currentMetadata?.assetMetadata?.guid, getContentType(eventID, currentMetadata))
                }
                loaderListener.onError(ConfigError(1, "CVSDK Init error", "CVSDK Initialization failed. " + it.errorMessage))
            },
            callbackDRMInitializationFailed = {
                StreamSentryShared.sendEvent(SSPlayerStatusEvent(SSPlayerStatus.InitReady, Any()))
                initComponents(loaderListener, ConfigError(1, "CVSDK DRM Init error", "DRM initialization failure. " + it.errorCode))
            })
    }

    /**
     * e is forwarded to InitAuthListener only on the auth branch; the no-auth branch calls
     * onSuccess directly.
     */
    private fun initComponents(loaderListener: LoaderListener, e: ConfigError? = null) {

        StreamSentryShared.mParticleId = mParticleId

        updateDRM()

        // Called with no delay and an empty callback, so at startup this only refreshes the shared
        // advertising-ID values.
        getAdvertiseID()

        // Both conditions are needed: usesAuth true with an empty softwareStatement takes the else
        // branch, authManager stays null, and checkAuth later has nothing to call.
        if (usesAuth && streamSentryConfiguration.authentication.adobe.softwareStatement.isNotEmpty()) {
            authManager = AuthManagerImpl()
            initAuth(authManager!!, loaderListener, e)
        } else {
            /* No authentication needed, initialisation is complete */
            loaderListener.onSuccess()
        }
    }

    /**
     * A null or empty URL or device leaves DRMUtil's current value unchanged rather than clearing
     * it.
     */
    private fun updateDRM() {
        var baseUrl = streamSentryConfiguration.authentication.drm.drmBaseUrl
        var device = streamSentryConfiguration.authentication.drm.device

        if (!baseUrl.isNullOrEmpty()) DRMUtil.baseUrl = baseUrl
        if (!device.isNullOrEmpty()) DRMUtil.device = device

    }

    private fun initAuth(authManager: SSAuthManager, loaderListener: LoaderListener, e: ConfigError?) {

        val adobeAuthInfo = streamSentryConfiguration.authentication.adobe
        val initAuthListener = InitAuthListener(loaderListener, e, this)

        // An empty requestorId is only reported; initialize still runs with the same settings.
        if (adobeAuthInfo.requestorId.isEmpty()) {
            with(SSErrorManager) {
                sendErrorModuleNotAvailable(
                    Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className + "|" +
                            Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber,
                    currentMetadata?.assetMetadata?.guid, getContentType(eventID, currentMetadata))
            }
        }

        authManager.initialize(application, adobeAuthInfo, initAuthListener)
    }

    fun playVideo(eventID: videoType, options: ExternalMetadataObject) {
        //release any current player before starting the new video
        this.eventID = eventID
        // The release happens before the advertising-ID refresh; the new player is only assigned
        // later, inside the callback chain.
        playerRelease()
        // The 500 ms is passed to updateGoogleAdParameters. playVideoInternal runs from its
        // callback, or at once when Play services is unavailable.
        getAdvertiseID(500L) {
            playVideoInternal(eventID, options)
        }
    }
    private fun playVideoInternal(eventID: videoType, options: ExternalMetadataObject) {

        setCurrentMetadata(options)

        when (eventID) {
            videoType.LINEAR,
            videoType.LONGFORM -> {
                // Only an entitlement equal to the shared free constant skips authentication; any
                // other value, for example a paid tier, goes through checkAuth.
                if (options.assetMetadata.entitlement == free) {
                    createPlayer(options)
                } else {
                    checkAuth(eventID, options)
                }
            }

            else -> {
                //no auth for other video types
                createPlayer(options)
            }

        }
    }

    /**
     * AmazonAdvertisingId is always refreshed. The Google ID is fetched only when Play services
     * reports SUCCESS, and function runs whether or not info came back, so playback never waits on
     * a missing ID.
     */
    private fun getAdvertiseID(delayInMills: Long? = null, function: () -> Unit = {}) {
        val amazonAdId = AmazonAdvertisingId()
        amazonAdId.updateAmazonAdParameters(application)
        if (isGoogleApiAvailable() == ConnectionResult.SUCCESS) {
            val googleAdId = GoogleAdvertisingId(application)
            googleAdId.updateGoogleAdParameters(delayInMills){ googleAdvertisingInfo ->
                if (googleAdvertisingInfo != null) {
                    // Stored in StreamSentryShared together with the limit-ad-tracking flag for
                    // use elsewhere; a null info leaves the previous values in place.
                    StreamSentryShared.googleAdId = googleAdvertisingInfo.id.toString()
                    StreamSentryShared.googleLimitedAds = googleAdvertisingInfo.isLimitAdTrackingEnabled
                }
                function()
            }
        } else {
            function()
        }
    }


    /**
     * Copies the playback fields into this controller before any player is built, because
     * selectPlayer and initPlayer read these fields rather than the metadata object.
     */
    private fun setCurrentMetadata(currentMetadata: ExternalMetadataObject) {
        this.currentMetadata = currentMetadata

        currentMetadata.let {
            externalAdvertiseID = it.assetMetadata.externalAdId
            resumeFromMs = it.playbackMetadata.resumeFromMs
            mediaURL =  it.playbackMetadata.mediaUrl
            mutedAutoPlay = it.playbackMetadata.mutedAutoPlay
            // A null videoInitiate becomes manual and a null videoScreen becomes normal, so
            // downstream readers never see null here.
            videoInitiate =  it.playbackMetadata.videoInitiate ?: manual
            videoScreen =  it.playbackMetadata.videoScreen ?: normal
        }

        // Listeners receive the whole metadata object under the mediaMetadata key in a
        // MediaMetadataReady event.
        val data = HashMap<Any, Any?>().apply {
            this[mediaMetadata] = this@SSController.currentMetadata
        }

        StreamSentryShared.sendEvent(SSPlayerStatusEvent(SSPlayerStatus.MediaMetadataReady, data))
    }

    private fun checkAuth(eventID: videoType, streamMetadata: ExternalMetadataObject) {
        // Only onAuthenticated is handled here; the flow then moves to validateToken to authorise
        // this asset. With a null authManager nothing happens.
        authManager?.checkAuthenticationStatus(object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) {
                this@SSController.mvpd = mvpd
                validateToken(streamMetadata)
            }

        })
    }

    private fun validateToken(
        streamMetadata: ExternalMetadataObject
    ) {
        val requestorId = streamSentryConfiguration.authentication.adobe.requestorId
        // Null title, guid or rating become empty strings, so the MRSS document always has every
        // element.
        val resource = createMRSS(
            requestorId,
            streamMetadata.assetMetadata.videoTitle ?: "",
            streamMetadata.assetMetadata.guid ?: "",
            streamMetadata.assetMetadata.ratings ?: ""
        )

        authManager?.authorizeResource(resource, ValidateTokenCallback(streamMetadata.assetMetadata.guid ?: "", this))
    }

    /**
     * Only the title is URL-encoded as UTF-8, so "A B" becomes "A+B"; requestorID, guid and rating
     * are inserted as given.
     */
    private fun createMRSS(requestorID: String, channelTitle: String, guid: String, channelRating: String): String =

        (
                "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>$requestorID</title>" +
                "<item><title>${URLEncoder.encode(channelTitle, "UTF-8")}</title><guid>$guid</guid><media:rating scheme=\"urn:v-chip\">$channelRating</media:rating></item>" +
                "</channel></rss>"

                )


    /**
     * Both keys are handed straight to DRMUtil and affect players that use DRMUtil afterwards.
     */
    fun setDRM(drmKey: String, encKey: String) {
        DRMUtil.drmKey = drmKey
        DRMUtil.encKey = encKey
    }

    private fun createPlayer(streamMetadata: ExternalMetadataObject) {
        // The metadata goes onto the shared videoProvider before the player is built, so the new
        // CoreVideoPlayer, which is given that provider, can read it.
        videoProvider.externalMetadataObject = streamMetadata

        player = selectPlayer()
    }

    private fun selectPlayer(): SSPlayer? {
        // Without setPlayerView having run, or without an eventID, no new player is built and the
        // current field value is returned unchanged.
        if (videoContext != null && eventID != null) {
            player = CoreVideoPlayer(videoContext!!, streamSentryConfiguration, videoProvider)
            // The player is constructed with the view's context but initialised with the
            // application context.
            player?.initPlayer(application, eventID!!, externalAdvertiseID, resumeFromMs)
        }
        return player
    }

    /**
     * Order matters: init receives mvpd, then the cached DVR mode and obstruction views are
     * applied, and only then is the view created, the session started with the current protection
     * and MVPD hash, and InitReady emitted.
     */
    private fun SSPlayer.initPlayer(context: Context, eventID: videoType, externalAdvertiseId: String?,
                                    resumeFromMs: Long?) {
        init(context, eventID, externalAdvertiseId, resumeFromMs, mvpd)
        setDVRWindowMode(this@SSController.dvrWindowMode)
        setFriendlyObstructionViews(this@SSController.friendlyObstructionViews)
        playerView?.let {
            createPlayer(videoContext, it)
            currentMetadata?.let { metadata ->
                startSession(metadata, appDataProtection, customMvpdHash)
            }
            StreamSentryShared.sendEvent(SSPlayerStatusEvent(SSPlayerStatus.InitReady, Any()))
        } ?: run {
            with(SSErrorManager) {
                sendErrorPlayerInitFailure(
                    Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className + "|" +
                            Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].lineNumber,
                    currentMetadata?.assetMetadata?.guid, getContentType(eventID, currentMetadata))
            }
        }
    }

    /**
     * Kept so the next startSession or restoreSession uses it; a live player is also updated at
     * once.
     */
    fun updateAppDataProtectionChanges(appDataProtection: AppDataProtection) {
        this.appDataProtection = appDataProtection

        player?.updateAppDataProtection(appDataProtection, customMvpdHash)
    }

    /**
     * Returns a ConnectionResult code. An Exception, or a NoClassDefFoundError when the Play
     * services classes are absent at runtime, maps to INTERNAL_ERROR, so getAdvertiseID skips the
     * Google path.
     */
    private fun isGoogleApiAvailable(): Int {
        return try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application)
        } catch (e: Exception) {
            ConnectionResult.INTERNAL_ERROR
        } catch (e: NoClassDefFoundError) {
            ConnectionResult.INTERNAL_ERROR
        }
    }

    /**
     * The returned Job is not kept by the public wrappers, so these subscriptions end only when
     * the caller's scope is cancelled.
     */
    private fun subscribeToEvents(scope: CoroutineScope, targetClass: suspend (StreamSentryShared.SSEvent) -> Unit): Job {
        return SSEventBus.subscribe(scope, targetClass)
    }

    /**
     * No filtering happens here; the block receives every SSEvent published on SSEventBus.
     */
    fun subscribeToErrorEvents(scope: CoroutineScope, block: (Any?) -> Unit) {
        subscribeToEvents(scope) { event -> block(event) }
    }

    fun subscribeToContentStatusEvents(scope: CoroutineScope, block: (Any?) -> Unit) {
        subscribeToEvents(scope) { }
    }

    fun subscribeToPlayerStatusEvents(scope: CoroutineScope, block: (Any?) -> Unit) {
        subscribeToEvents(scope) { event -> block(event) }
    }

    fun subscribeToPlaybackStatusEvents(scope: CoroutineScope, block: (Any?) -> Unit) {
        subscribeToEvents(scope) { event -> block(event) }
    }

    fun setFriendlyObstructionViews(friendlyViews: List<View>) {
        friendlyObstructionViews = friendlyViews
        player?.setFriendlyObstructionViews(friendlyViews)
    }

    // #Player Control#//
    fun play() {
        // Inside run the receiver is the player, so play() here calls SSPlayer.play. Paused
        // playback resumes sticky, stopped playback starts, and already-playing playback is left
        // alone.
        player?.run {
            if (isPaused()) {
                playerResume(true)
            } else if (!isPlaying()) {
                play()
            }
        }
    }

    fun pause() {
        player?.pause()
    }

    fun playerRelease() {
        player?.release()
    }

    /**
     * Must be called before playVideo's callback chain reaches selectPlayer, otherwise no player
     * is created for that request.
     */
    fun setPlayerView(playerView: ViewGroup) {
        this.playerView = playerView
        this.videoContext = playerView.context
    }

    fun isPaused(): Boolean {
        return player?.isPaused() ?: false
    }

    fun isPlayerCreated(): Boolean {
        // Reports the player's own initialised state; false when no player exists.
        return player?.isPlayerInitialized()?: false
    }

    fun playerResume(sticky: Boolean) {
        player?.resume(sticky)
    }

    /**
     * Stored as well as forwarded, so a player created later starts from this position.
     */
    fun playerRestoreSession(resumeFromMs: Long?) {
        this.resumeFromMs = resumeFromMs
        player?.restoreSession(resumeFromMs, appDataProtection, customMvpdHash)
    }

    fun setClosedCaptionEnabled(enabled: Boolean) {
        player?.setClosedCaptioningEnabled(enabled)
    }

    fun isClosedCaptioningEnabled(): Boolean {
        return player?.isClosedCaptioningEnabled() ?: false
    }

    fun setSubtitleVerticalPosition(position: Int) {
        player?.moveSubtitleVertically(position)
    }

    fun seekToLive() {
        player?.seekToLive()
    }

    fun isMuted(): Boolean {
        return player?.isMuted() ?: false
    }

    fun unMute() {
        player?.unMute()
    }

    fun mute() {
        player?.mute()
    }

    fun setVolume(volume: Int) {
        player?.setVolume(volume)
    }

    /**
     * Cached for players created later and applied to the current one, if any.
     */
    fun setDVRWindowMode(dvrWindowMode: DVRWindowMode) {
        this.dvrWindowMode = dvrWindowMode
        player?.setDVRWindowMode(dvrWindowMode)
    }

}
