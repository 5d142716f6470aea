/*
 * Adapts a player SDK to the SSPlayer interface by wrapping a VideoPlayerView and a rating overlay
 * in one FrameLayout. It builds playback sessions from the external metadata held by the video
 * provider, and turns SDK session and ad callbacks into StreamSentryShared events and
 * SSErrorManager reports. The expected call order is init, which stores the video type, ad ID,
 * resume point and MVPD; then createPlayer, which attaches the container to a parent; then
 * startSession, which creates the PlayerController and starts the first session. restoreSession
 * reuses that controller and the stored metadata with a new resume point. The ad listener and the
 * session listener share isInAdBreak, which decides whether the rating overlay appears when
 * content starts playing.
 */
package com.calrara.streamsentrycore.player

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.findViewTreeLifecycleOwner

import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.ratings.RatingImage
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.removeFromParent
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.addon.common.ads.ObstructionViewPurposeType
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.PinRequiredInfo
import com.sky.core.player.sdk.data.PinResponseCompletable
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.sessionController.NonLinearAdEvent
import com.sky.core.player.sdk.sessionController.PlayoutRules
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.subtitles.SubtitleAppearance
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.ui.VideoPlayerView

/**
 * The context must be an Activity, because startSession casts it to one. ssConfig supplies the
 * rating settings and the ad exclusion rules. videoProvider holds the external metadata object
 * that startSession writes and that beginSession and updateAppDataProtection read.
 */
class CoreVideoPlayer(
    private var context: Context,
    private var ssConfig: StreamSentryConfiguration,
    private var videoProvider: VPIP
) : SSPlayer {

    private val tag: String = "CORE_VIDEO_PLAYER"

    /**
     * Stays null until init is called. While it is null, getPlaybackType falls back to Clip and no
     * advertising strategy is passed to the session.
     */
    private var eventID: StreamSentryShared.videoType? = null
    private var externalAdvertiseID: String? = null
    /**
     * Passed as the session's start position override, where null means the SDK's default start.
     * release clears it, and restoreSession replaces it.
     */
    private var resumeFromMs: Long? = null
    private var mvpd: MVPD? = null
    private var playerController: PlayerController? = null
    private var sessionController: SessionController? = null
    /**
     * The pause and mute flags mirror the last command sent through this class and are not read
     * back from the SDK.
     */
    private var isPlayerPaused: Boolean = false
    private var isPlayerMuted: Boolean = false
    /**
     * Set by onAdBreakStarted and cleared by onAdBreakEnded and stop. The session listener reads
     * it so the large rating is not shown over an ad break.
     */
    private var isInAdBreak: Boolean = false

    /**
     * Always the default appearance. It is passed into the SessionOptions of every session.
     */
    private var subtitleAppearance: SubtitleAppearance = SubtitleAppearance()
    /**
     * Public and updated by the session listener before any status event is dispatched, so readers
     * see the latest SDK status.
     */
    var sessionStatus: SessionStatus = SessionStatus.WAITING_FOR_CONTENT
    private var subtitlesEnabled: Boolean = false
    /**
     * Read only when the SDK asks for overlay views. The rating image is appended at that point,
     * so this list does not need to include it.
     */
    private var friendlyObstructionViews: List<FriendlyObstructionView> = listOf()

    private val videoPlayerView = VideoPlayerView(context)
    /**
     * The rating overlay is configured once from ssConfig.ratings when the player is built. Each
     * session only changes the rating values it shows.
     */
    private val ratingImage = RatingImage(context).apply { setRatingSettings(ssConfig.ratings) }
    private val playerContainer = FrameLayout(context)

    /**
     * The rating image is added after the video view, and FrameLayout draws later children on top,
     * so the rating is drawn over the video.
     */
    init {
        playerContainer.addView(videoPlayerView)
        playerContainer.addView(ratingImage)
    }

    override fun isPlayerInitialized(): Boolean = SSPlayer.DefaultImpls.isPlayerInitialized(this)

    override fun isPlaying(): Boolean = SSPlayer.DefaultImpls.isPlaying(this)

    override fun setVolume(volume: Int) = SSPlayer.DefaultImpls.setVolume(this, volume)

    /**
     * Only stores the arguments; no SDK call happens here. It returns this so calls can be chained
     * before createPlayer.
     */
    override fun init(
        context: Context?,
        eventID: StreamSentryShared.videoType,
        externalAdvertiseID: String?,
        resumeFromMs: Long?,
        mvpd: MVPD?
    ): SSPlayer {
        this.externalAdvertiseID = externalAdvertiseID
        this.mvpd = mvpd
        this.eventID = eventID
        this.resumeFromMs = resumeFromMs
        return this
    }

    override fun createPlayer(context: Context?, parent: ViewGroup?): SSPlayer {
        // A null parent leaves the container detached.
        parent?.also { setVideoPlayerView(parent) }
        return this
    }

    override fun play() {
        SSPlayer.DefaultImpls.play(this)
        sessionController?.play()
        // The flag is set even when no session exists yet, so isPaused reports the last command
        // rather than the SDK state.
        isPlayerPaused = false
    }

    override fun pause() {
        SSPlayer.DefaultImpls.pause(this)
        sessionController?.pause()
        isPlayerPaused = true
    }

    /**
     * resumeFromStart only reaches the super call; the SDK resume takes no position.
     */
    override fun resume(resumeFromStart: Boolean) {
        SSPlayer.DefaultImpls.resume(this, resumeFromStart)
        sessionController?.resume()
        isPlayerPaused = false
    }

    override fun mute() {
        SSPlayer.DefaultImpls.mute(this)
        sessionController?.mute(true)
        isPlayerMuted = true
    }

    override fun unMute() {
        SSPlayer.DefaultImpls.unMute(this)
        sessionController?.mute(false)
        isPlayerMuted = false
    }

    /**
     * Clears the ad-break flag so a later session can show the large rating on its first PLAYING.
     * It also hides the rating at once and ends the SDK session through the controller.
     */
    fun stop() {
        SSPlayer.DefaultImpls.stop(this)
        isInAdBreak = false
        ratingImage.hideRatingImmediate()
        playerController?.endSession()
    }

    /**
     * Returns the flag kept by play, pause and resume.
     */
    override fun isPaused(): Boolean {
        SSPlayer.DefaultImpls.isPaused(this)
        return isPlayerPaused
    }

    override fun isMuted(): Boolean = isPlayerMuted

    /**
     * Runs stop first, then detaches the container from its parent. Clearing the resume point
     * means a later startSession begins at the SDK default position. The controllers are kept.
     */
    override fun release() {
        SSPlayer.DefaultImpls.release(this)
        stop()
        playerContainer.removeFromParent()
        resumeFromMs = null
    }

    /**
     * Depends on an earlier startSession having created the playerController and stored metadata
     * in the provider. If either is missing, beginSession starts nothing.
     */
    override fun restoreSession(
        milliseconds: Long?,
        appDataProtection: AppDataProtection?,
        deviceId: String?
    ) {
        SSPlayer.DefaultImpls.restoreSession(this, milliseconds, appDataProtection, deviceId)
        this.resumeFromMs = milliseconds
        beginSession(appDataProtection, deviceId)
    }

    override fun startSession(
        data: ExternalMetadataObject,
        appDataProtection: AppDataProtection?,
        deviceId: String?
    ) {
        // The lifecycle is looked up through the view tree, so it is found only if videoPlayerView
        // is already attached under an owner, which createPlayer arranges. The cast throws if
        // context is not an Activity.
        playerController = CoreSDK.get()
            .createPlayerController(
                videoPlayerView = videoPlayerView,
                activity = context as Activity,
                lifecycle = videoPlayerView.findViewTreeLifecycleOwner()?.lifecycle
            )
        // beginSession reads the metadata back from the provider, so it must be stored before that
        // call. The same stored value also serves later restoreSession calls.
        videoProvider.externalMetadataObject = data
        beginSession(appDataProtection, deviceId)
    }

    /**
     * Does nothing when the provider holds no metadata. If playerController is null, the safe call
     * leaves sessionController null, and every later control call becomes a no-op.
     */
    private fun beginSession(appDataProtection: AppDataProtection?, deviceId: String?) {
        val device = StreamSentryShared.getDevice(context)
        val metadata = videoProvider.externalMetadataObject
        metadata?.also { data ->
            val playbackType = getPlaybackType(data)
            try {
                // A new session listener and ad listener are created for every session. This way
                // per-session state, such as the loading flag, starts fresh.
                sessionController = playerController?.startSession(
                    sessionItem = OvpSessionItem(
                        contentId = data.assetMetadata.videoId ?: "",
                        assetType = playbackType
                    ),
                    options = SessionOptions(
                        advertisingStrategyOverride = eventID?.let { getAdvertisingStrategyOverride(it) },
                        dvrWindowMode = dvrWindowMode,
                        subtitleAppearance = subtitleAppearance,
                        startPositionInMilliseconds = resumeFromMs,
                        startMuted = data.playbackMetadata.mutedAutoPlay,
                    ),
                    sessionMetadata = SessionMetadata(
                        assetMetadata = CoreVideoMetadata.buildAssetMetadata(
                            playbackType = playbackType,
                            metadata = data,
                            mvpd = mvpd,
                            config = ssConfig,
                            liveId = null // the metadata carries no CV live id
                        ),
                        customAnalyticsProperties = CoreVideoMetadata.buildCustomAdobeAnalyticsProperties(
                            metadata = data,
                            config = ssConfig,
                            mvpd = mvpd
                        ),
                        userMetadata = CoreVideoMetadata.buildUserMetadata(
                            streamSentryConfiguration = ssConfig,
                            deviceType = device,
                            mvpd = mvpd,
                            metadata = data,
                            appDataProtection = appDataProtection,
                            advertisingKeyOverride = deviceId
                        ),
                        obfuscatedProfileIds = mapOf(
                            ObfuscatedProfileId.MParticle to StreamSentryShared.MParticleId,
                            ObfuscatedProfileId.Conviva to StreamSentryShared.MParticleId
                        )
                    ),
                    sessionEventListener = getSessionEventListener(),
                    prefetchingController = null,
                    adEventListeners = listOf(getAdListener())
                )
            } catch (e: DrmError) {
                // Only DrmError is caught here; it is reported and execution continues, so the
                // rating and mute state below are still applied. Other exceptions propagate to the
                // caller.
                SSErrorManager.sendErrorPlaybackDRM(
                    e.stackTraceToString(),
                    e.message
                )
            }
            // Missing ratings become empty strings before they reach the overlay.
            ratingImage.setRating(data.assetMetadata.ratings ?: "")
            ratingImage.setSubRating(data.assetMetadata.subratings ?: "")
            // Kept in step with muteOnPlay so isMuted matches the SDK's initial muted autoplay.
            isPlayerMuted = data.playbackMetadata.mutedAutoPlay
        }
    }

    override fun setClosedCaptioningEnabled(enabled: Boolean) {
        SSPlayer.DefaultImpls.setClosedCaptioningEnabled(this, enabled)
        if (enabled) {
            // Enabling always selects subtitle index 0, whatever track was chosen before.
            sessionController?.selectSubtitle(0)
            subtitlesEnabled = true
        } else {
            // CoreSDK can throw here when subtitles are not ready yet
            try {
                sessionController?.disableSubtitles()
            } catch (e: Exception) {
                Log.e("StreamSentry", "Internal CVSDK error calling disableSubtitles() when not ready", e)
            }
            // Cleared even when disableSubtitles threw, so isClosedCaptioningEnabled reports false
            // either way.
            subtitlesEnabled = false
        }
    }

    override fun moveSubtitleVertically(offset: Int) {
        // The offset is passed to the SDK unchanged. Nothing happens if no session exists.
        sessionController?.moveSubtitleVertically(offset)
    }

    override fun seekToLive() {
        SSPlayer.DefaultImpls.seekToLive(this)
        // Nothing happens when there is no active session.
        sessionController?.seekToLive()
    }

    override fun isClosedCaptioningEnabled(): Boolean {
        SSPlayer.DefaultImpls.isClosedCaptioningEnabled(this)
        return subtitlesEnabled
    }

    override fun setFriendlyObstructionViews(friendlyViews: List<View>) {
        // Only stored here. It takes effect the next time the SDK calls
        // provideAdvertisingOverlayViews.
        this.friendlyObstructionViews = friendlyViews.map { FriendlyObstructionView(it, ObstructionViewPurposeType.OTHER, null) }
        Log.d(tag, "setFriendlyObstructionViews $friendlyObstructionViews")
    }

    /**
     * Read only in beginSession, so a change made after a session starts applies to the next
     * session.
     */
    private var dvrWindowMode: DVRWindowMode = DVRWindowMode.DEFAULT
    override fun setDVRWindowMode(dvrWindowMode: DVRWindowMode) {
        this.dvrWindowMode = dvrWindowMode
    }

    /**
     * Maps the stored video type to an SDK playback type. For example, ADFREE with isLive true
     * gives SingleLiveEvent and ADFREE with isLive false gives Clip. A null eventID also gives
     * Clip.
     */
    private fun getPlaybackType(data: ExternalMetadataObject): PlaybackType {
        return when (eventID) {
            StreamSentryShared.videoType.LINEAR -> PlaybackType.Linear
            StreamSentryShared.videoType.LONGFORM -> PlaybackType.VOD
            StreamSentryShared.videoType.ADFREE -> if (data.assetMetadata.isLive) PlaybackType.SingleLiveEvent else PlaybackType.Clip
            StreamSentryShared.videoType.SHORTFORM -> PlaybackType.Clip
            else -> PlaybackType.Clip
        }
    }

    override fun updateAppDataProtection(
        appDataProtection: AppDataProtection,
        deviceId: String?
    ) {
        val device = StreamSentryShared.getDevice(context)
        val metadata = videoProvider.externalMetadataObject
        metadata?.also { data ->
            CoreVideoMetadata.buildUserMetadata(
                streamSentryConfiguration = ssConfig,
                deviceType = device,
                mvpd = mvpd,
                metadata = data,
                appDataProtection = appDataProtection,
                advertisingKeyOverride = deviceId
            )
        }
    }

    private fun setVideoPlayerView(parent: ViewGroup) {
        // A view can have only one parent, so the container is detached before being added again;
        // otherwise addView would throw. This also lets createPlayer move the player between
        // parents.
        playerContainer.removeFromParent()
        // The container takes its own copy of the parent's width and height, without margins, and
        // fills the parent when the parent has no layout params.
        playerContainer.layoutParams = parent.layoutParams?.let { ViewGroup.LayoutParams(it) }
            ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parent.addView(playerContainer)
    }

    /**
     * Builds a new ad listener for each session. Every callback publishes its StreamSentryShared
     * event or error first and then calls the interface default.
     */
    private fun getAdListener(): AdListener {
        return object : AdListener {
            override fun onAdInsertionException(e: AdInsertionException) {
                super.onAdInsertionException(e)
            }

            override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
                val info = hashMapOf<String, Any?>()
                // Only the break start times are published, as one list under the positions key.
                info[StreamSentryShared.SSAdPositionsKey] = adBreaks.map { it.startTime }
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSAdObserverEvent(
                        StreamSentryShared.SSAdObserver.SSAdObserverAdBreakDataReceived,
                        info
                    )
                )
                super.onAdBreakDataReceived(adBreaks)
            }

            override fun onAdBreakStarted(adBreak: AdBreakData) {
                // The flag is set first so the session listener sees it if a PLAYING status
                // arrives during the break.
                isInAdBreak = true
                val info = hashMapOf<String, Any?>()
                info[StreamSentryShared.SSAdPodDurationKey] = adBreak.totalDuration
                // A break with no position, or with an unmapped position type, is reported as the
                // unknown type.
                info[StreamSentryShared.SSAdBreakTypeKey] = getBreakType(adBreak.positionWithinStream?.type)

                info[StreamSentryShared.SSNumAdsKey] = adBreak.ads.size
                info[StreamSentryShared.SSAdStartTime] = adBreak.startTime
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSAdObserverEvent(
                        StreamSentryShared.SSAdObserver.SSAdObserverAdBreakStarted,
                        info
                    )
                )
                // The rating is hidden at once so it is not drawn over the ad.
                ratingImage.hideRatingImmediate()
                super.onAdBreakStarted(adBreak)
            }

            override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
                // Repeats the break-level fields from onAdBreakStarted and adds per-ad fields. A
                // missing index becomes 0, and missing URLs become empty strings. SSIsBeginKey is
                // always true here.
                val info = hashMapOf<String, Any?>()
                info[StreamSentryShared.SSAdPodDurationKey] = adBreak.totalDuration
                info[StreamSentryShared.SSAdBreakTypeKey] = getBreakType(adBreak.positionWithinStream?.type)

                info[StreamSentryShared.SSNumAdsKey] = adBreak.ads.size
                info[StreamSentryShared.SSAdStartTime] = adBreak.startTime
                info[StreamSentryShared.SSAdIdKey] = adData.identifier
                info[StreamSentryShared.SSAdIndexKey] = adData.positionWithinAdBreak?.index ?: 0
                info[StreamSentryShared.SSAdTrackingURL] = adData.adTagUrl ?: ""
                info[StreamSentryShared.SSAdURL] = adData.clickUrl ?: ""
                info[StreamSentryShared.SSIsBeginKey] = true
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSAdObserverEvent(
                        eventName = StreamSentryShared.SSAdObserver.SSAdObserverAdStarted,
                        info = info
                    )
                )
                super.onAdStarted(adData, adBreak)
            }

            override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
                // The event carries a bare Any() instead of a map.
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSAdObserverEvent(
                        StreamSentryShared.SSAdObserver.SSAdObserverAdEnded,
                        Any()
                    )
                )
                super.onAdEnded(adData, adBreak)
            }

            override fun onAdBreakEnded(adBreak: AdBreakData) {
                // Clearing the flag lets the next PLAYING after a LOADING show the large rating
                // again.
                isInAdBreak = false
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSAdObserverEvent(
                        StreamSentryShared.SSAdObserver.SSAdObserverAdBreakEnded,
                        Any()
                    )
                )
                // The large image is used only after a preroll break. For example, a midroll break
                // ends with the small image shown.
                ratingImage.setUseLargeImage(getBreakType(adBreak.positionWithinStream?.type) == StreamSentryShared.SSAdBreakTypePreroll)
                ratingImage.showRatingImage()
                super.onAdBreakEnded(adBreak)
            }

            override fun onAdError(error: CommonPlayerError, data: AdData?, adBreak: AdBreakData) {
                // Ad errors are reported with their code and then passed to the default handler.
                // Playback is not stopped here.
                SSErrorManager.sendErrorAdPlayback(
                    error.stackTraceToString(),
                    error.message,
                    error.code
                )
                super.onAdError(error, data, adBreak)
            }

            override fun provideAdvertisingOverlayViews(): List<FriendlyObstructionView> {
                // Builds a new list on every call, so the stored friendlyObstructionViews is not
                // changed. The rating image is always declared as an OTHER obstruction, so the ad
                // SDK treats it as an overlay.
                val views = friendlyObstructionViews + FriendlyObstructionView(
                    ratingImage,
                    ObstructionViewPurposeType.OTHER,
                    "ratingImage"
                )
                Log.d(tag, "provideAdvertisingOverlayViews FriendlyObstructionViews: $views")
                return views
            }

            override fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {
                super.onAdBreakDataUpdated(adBreaks)
            }

            override fun onAdPositionUpdate(
                position: Long,
                duration: Long,
                adData: AdData,
                adBreak: AdBreakData
            ) {
                super.onAdPositionUpdate(position, duration, adData, adBreak)
            }
        }
    }

    /**
     * A new listener is created per session, so its loading flag starts false for each session.
     */
    private fun getSessionEventListener(): SessionEventListener {
        return object : SessionEventListener {

            /**
             * Set on LOADING and consumed on the next PLAYING. This way the Started progress event
             * fires once per load and not on every resume from pause.
             */
            private var loading = false

            override fun ovpError(error: OvpException) {
                // Load errors are reported with the OVP description and status code instead of the
                // exception message.
                SSErrorManager.sendErrorVideoLoad(
                    error.stackTraceToString(),
                    error.description,
                    error.statusCode
                )
                super.ovpError(error)
            }

            override fun playbackError(error: PlayerError) {
                SSErrorManager.sendErrorPlayback(
                    error.stackTraceToString(),
                    error.message,
                    error.code,
                    error.isFatal
                )
                super.playbackError(error)
            }

            override fun playbackDrmError(error: PlaybackDrmError) {
                // The reported location comes from a frame of the current thread's stack at the
                // index StreamSentryShared.StackTrace, not from the error's own stack. Only the
                // class name, the line number and the error code are sent.
                val stackFrame = Thread.currentThread().stackTrace
                val callerClass = stackFrame[StreamSentryShared.StackTrace].className
                val line = Thread.currentThread().stackTrace[StreamSentryShared.StackTrace].lineNumber
                SSErrorManager.sendErrorPlaybackDRM(
                    "$callerClass|$line",
                    error.code
                )
                super.playbackDrmError(error)
            }

            override fun onTracksChanged(audioTracks: List<AudioTrackMetaData>, textTracks: List<TextTrackMetaData>) {
                super.onTracksChanged(audioTracks, textTracks)
                // Both track lists are published as given by the SDK, without conversion.
                val info = hashMapOf<String, Any?>()
                info[StreamSentryShared.SSAudioTracks] = audioTracks
                info[StreamSentryShared.SSTextTracks] = textTracks
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSPlaybackStatusEvent(
                        StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusTracksChanged,
                        info
                    )
                )
            }

            override fun onAddonError(e: Throwable) {
                super.onAddonError(e)
            }

            override fun onLivePrerollCompleted() {
                super.onLivePrerollCompleted()
            }

            override fun onCdnFailover(acquiredName: String) {
                super.onCdnFailover(acquiredName)
            }

            override fun onPlayoutDataReceived(playoutResponse: PlayoutResponse) {
                super.onPlayoutDataReceived(playoutResponse)
            }

            override fun onPlaybackSpeedChanged(timestamp: Long, speed: Float) {
                super.onPlaybackSpeedChanged(timestamp, speed)
            }

            override fun manifestLoadDurationUpdate(downloadTime: Long) {
                super.manifestLoadDurationUpdate(downloadTime)
            }

            override fun onAvailableThumbnails() {
                super.onAvailableThumbnails()
            }

            override fun onCachedThumbnails() {
                super.onCachedThumbnails()
            }

            override fun droppedFramesChanged(droppedFrames: Int) {
                super.droppedFramesChanged(droppedFrames)
            }

            override fun frameRateChanged(fps: Float) {
                super.frameRateChanged(fps)
            }

            override fun deviceHealthUpdate(deviceHealth: DeviceHealth) {
                super.deviceHealthUpdate(deviceHealth)
            }

            override fun playbackDurationChanged(timeRange: SeekableTimeRange) {
                super.playbackDurationChanged(timeRange)
            }

            override fun playbackCurrentTimeChanged(position: Long) {
                super.playbackCurrentTimeChanged(position)
            }

            override fun playbackSeekStarted(timeRange: Long) {
                super.playbackSeekStarted(timeRange)
            }

            override fun playerDidSeek() {
                super.playerDidSeek()
            }

            override fun onPlayoutRulesReceived(playoutRules: PlayoutRules) {
                super.onPlayoutRulesReceived(playoutRules)
            }

            override fun playbackVideoBitrateChanged(bitrate: Int) {
                super.playbackVideoBitrateChanged(bitrate)
            }

            override fun playbackAudioBitrateChanged(bitrate: Int) {
                super.playbackAudioBitrateChanged(bitrate)
            }

            /**
             * Only the combined bitrate is published. The separate video and audio bitrate
             * callbacks reach only the defaults.
             */
            override fun playbackBitrateChanged(bitrate: Int) {
                super.playbackBitrateChanged(bitrate)
                val info = hashMapOf<String, Any?>()
                info[StreamSentryShared.SSBitrate] = bitrate
                StreamSentryShared.sendEvent(
                    StreamSentryShared.SSPlaybackProgressObserverEvent(
                        StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverBitrateChanged,
                        info
                    )
                )
            }

            override fun onTimedMetaData(meta: CommonTimedMetaData) {
                super.onTimedMetaData(meta)
            }

            /**
             * Traced example: LOADING sets loading and sends Loading plus Buffering. The next
             * PLAYING sends Started once, shows the large rating unless an ad break is running,
             * and then sends Playing. A later PLAYING after a pause sends only Playing.
             */
            override fun sessionStatusChanged(status: SessionStatus) {
                Log.d(tag, "[sessionStatusChanged] ${status.name}")
                sessionStatus = status
                when (status) {
                    SessionStatus.PLAYING -> {
                        if (loading) {
                            loading = false
                            StreamSentryShared.sendEvent(
                                StreamSentryShared.SSPlaybackProgressObserverEvent(
                                    StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverStarted,
                                    Any()
                                )
                            )
                            if (!isInAdBreak) {
                                ratingImage.setUseLargeImage(true)
                                ratingImage.showRatingImage()
                            }
                        }

                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackStatusEvent(
                                StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusPlaying,
                                Any()
                            )
                        )
                    }
                    SessionStatus.PAUSED -> {
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackStatusEvent(
                                StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusPaused,
                                Any()
                            )
                        )
                    }
                    // Rebuffering sends the same buffering progress event that LOADING sends as
                    // its second event.
                    SessionStatus.REBUFFERING -> {
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackProgressObserverEvent(
                                StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverBuffering,
                                Any()
                            )
                        )
                    }
                    SessionStatus.SEEKING -> {
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackStatusEvent(
                                StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusSeeking,
                                Any()
                            )
                        )
                    }
                    SessionStatus.LOADING -> {
                        loading = true
                        Log.d(tag, "Currently declared FriendlyObstructionViews: $friendlyObstructionViews")
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackStatusEvent(
                                StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusLoading,
                                Any()
                            )
                        )
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackProgressObserverEvent(
                                StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverBuffering,
                                Any()
                            )
                        )
                    }
                    SessionStatus.FINISHED -> {
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackProgressObserverEvent(
                                StreamSentryShared.SSPlaybackProgressObserver.SSPlaybackProgressObserverReachedTheEnd,
                                Any()
                            )
                        )
                    }
                    // KILLED is reported to observers as Stopped.
                    SessionStatus.KILLED -> {
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackStatusEvent(
                                StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusStopped,
                                Any()
                            )
                        )
                    }
                    // WAITING_FOR_CONTENT is reported as Ready. This status is also the initial
                    // value of sessionStatus.
                    SessionStatus.WAITING_FOR_CONTENT -> {
                        StreamSentryShared.sendEvent(
                            StreamSentryShared.SSPlaybackStatusEvent(
                                StreamSentryShared.SSPlaybackStatus.SSPlaybackStatusReady,
                                Any()
                            )
                        )
                    }
                    else -> Unit
                }
                // Statuses not listed above send no event. Every status still reaches the default
                // handler after dispatch.
                super.sessionStatusChanged(status)
            }

            override fun onShowNonLinearAd(event: NonLinearAdEvent) {
                super.onShowNonLinearAd(event)
            }

            override fun onSessionRetryStarted() {
                super.onSessionRetryStarted()
            }

            override fun onPinRequired(
                sessionItem: SessionItem,
                pinRequiredInfo: PinRequiredInfo,
                pinResponseCompletable: PinResponseCompletable
            ) {
                super.onPinRequired(sessionItem, pinRequiredInfo, pinResponseCompletable)
            }

            override fun onPinSuccess() {
                super.onPinSuccess()
            }

            override fun onSessionRetrySucceeded() {
                super.onSessionRetrySucceeded()
            }

            override fun onLiveEdgeDeltaUpdated(duration: Long) {
                super.onLiveEdgeDeltaUpdated(duration)
            }

            override fun onEndOfEventMarkerReceived(eventEndTime: Long) {
                super.onEndOfEventMarkerReceived(eventEndTime)
            }
        }
    }

    /**
     * Converts the SDK ad position into the shared break-type strings. Null or unmapped types give
     * the unknown string, which never matches the preroll check in onAdBreakEnded.
     */
    private fun getBreakType(type: AdPositionType?): String {
        return when (type) {
            AdPositionType.PreRoll -> StreamSentryShared.SSAdBreakTypePreroll
            AdPositionType.MidRoll -> StreamSentryShared.SSAdBreakTypeMidroll
            AdPositionType.PostRoll -> StreamSentryShared.SSAdBreakTypePostroll
            else -> StreamSentryShared.SSAdBreakTypeUnknown
        }
    }

    /**
     * Each `return` inside the let block returns from the whole function. Traced: with no ads
     * block, the result is AutomaticSSAI. LINEAR or LONGFORM give None when that type is excluded,
     * or when the asset sets overrideFreeAds; otherwise they give AutomaticSSAI. ADFREE always
     * gives None. SHORTFORM gives None only when shortform is excluded, and overrideFreeAds is not
     * consulted for it.
     */
    private fun getAdvertisingStrategyOverride(excludeType: StreamSentryShared.videoType): AdvertisingStrategy {
        return ssConfig.cvsdk.ads?.let { ads ->
            when (excludeType) {
                StreamSentryShared.videoType.LINEAR -> if (ads.exclude.linear.not()) {
                    if (videoProvider.externalMetadataObject?.assetMetadata?.overrideFreeAds == true) {
                        return AdvertisingStrategy.None
                    }
                } else {
                    return AdvertisingStrategy.None
                }
                StreamSentryShared.videoType.LONGFORM -> if (ads.exclude.longform.not()) {
                    if (videoProvider.externalMetadataObject?.assetMetadata?.overrideFreeAds == true) {
                        return AdvertisingStrategy.None
                    }
                } else {
                    return AdvertisingStrategy.None
                }
                StreamSentryShared.videoType.ADFREE -> return AdvertisingStrategy.None
                StreamSentryShared.videoType.SHORTFORM -> if (ads.exclude.shortform) {
                    return AdvertisingStrategy.None
                }
                else -> Unit
            }
            // Reached for every type not turned to None above, including the types that fall into
            // the else branch.
            AdvertisingStrategy.AutomaticSSAI
        } ?: AdvertisingStrategy.AutomaticSSAI // If the `ads` block is not set, enable ads
    }
}
