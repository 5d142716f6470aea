/*
 * Connects the app's redux store to a replaceable player delegate. Each store update caches
 * config, auth, pssh and ad-analytics data, and reacts to changes in event status, the restart
 * flag and player readiness. Loading a source URL first tears down any existing delegate. It then
 * builds a DRM request, stall limits and buffer options from the cached state, and creates a fresh
 * delegate plus per-asset analytics through the Kodein factories. A restart saves the play state
 * and position into restartState and releases the delegate; the next non-restart state reloads the
 * source, which hands that state to the new delegate once. Ad cues become live or VOD ad workflows
 * on the current delegate, and playback controls are forwarded to it, doing nothing while none
 * exists.
 */
package com.solroria.main.player

import android.content.Context
import android.net.Uri
import com.solroria.adinsertion.AdBreakSources
import com.solroria.adinsertion.ClippingStrategy
import com.solroria.adinsertion.LiveMidrollWorkflow
import com.solroria.adinsertion.LivePrerollWorkflow
import com.solroria.adinsertion.MediaPlaylistType
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerDelegate
import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.PrerollStrategy
import com.solroria.adinsertion.RestartState
import com.solroria.adinsertion.StallData
import com.solroria.adinsertion.VodAdWorkflow
import com.solroria.adinsertion.analytics.AnalyticsDelegate
import com.solroria.adinsertion.analytics.ConvivaData
import com.solroria.adinsertion.components.EventStatusDelegate
import com.solroria.adinsertion.components.HideSlateImage
import com.solroria.adinsertion.components.ShowSlateImage
import com.solroria.adinsertion.components.drm.DrmApiCaller
import com.solroria.adinsertion.components.drm.DrmRequestInfo
import com.solroria.adinsertion.di.PlayerFactoryParams
import com.solroria.adinsertion.di.PlayerInjector
import com.solroria.adinsertion.exoplayer.LiveMidrollsDebugUtils
import com.solroria.adinsertion.exoplayer.RePlayerView
import com.solroria.adinsertion.models.MediaOption
import com.solroria.common.api.ApiClient
import com.solroria.common.coroutines.launchMainImmediately
import com.solroria.common.models.BufferOptions
import com.solroria.common.models.EventStatusType
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.Leap
import com.solroria.common.time.ReTime
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.components.analytics.PerAssetAnalyticsManager
import com.solroria.main.model.PsshInfo
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.PlayerDimensionsUpdatedAction
import com.solroria.main.redux.actions.RestartPlayerAction
import com.solroria.main.redux.state.AppState
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.factory
import org.rekotlin.StoreSubscriber
import timber.log.Timber
import okhttp3.Call

/**
 * Internal implementation of [RePlayer]
 *
 * @param context Context used to build the player's dependencies and its analytics.
 * @param contentCallFactory Call factory handed to the player's dependency injector for content
 * (non-ad) calls
 * @param adCallFactory Call factory handed to the player's dependency injector for ad calls
 * @param callbackListener Listener handed to the player's dependency injector for player callbacks.
 * @param apiClient API client handed to the player's dependency injector.
 * @param eventStatusHandler Handler to dictate what our behavior is when we encounter different
 * [EventStatusType]s in the ConfigState.
 * @param rePlayerView The (Exo)Player View to which all adjustments will be applied
 * */
internal class RePlayerImpl(
        private val context: Context,
        contentCallFactory: Call.Factory,
        adCallFactory: Call.Factory,
        callbackListener: PlayerCallbackListener,
        apiClient: ApiClient,
        private val eventStatusHandler: EventStatusDelegate,
        private val rePlayerView: RePlayerView
) : RePlayer, StoreSubscriber<AppState>, DIAware {

    /**
     * Only dispatches the flag. newState performs the teardown when it sees shouldRestart turn
     * true, and the reload when a later state turns it false. This method is handed to
     * videoSourceHandler as its restart callback.
     */
    private fun restartPlayer() {
        ReStore.dispatchMain(RestartPlayerAction(true))
    }

    /**
     * Created on first use. The factory-delegated providers below resolve their instances from
     * this container.
     */
    override val di: DI by lazy {
        PlayerInjector(
                context = context,
                contentCallFactory = contentCallFactory,
                adCallFactory = adCallFactory,
                callbackListener = callbackListener,
                apiClient = apiClient
        ).di
    }

    /**
     * Null before the first source loads, after a restart teardown or slate, and after close.
     * Every control method does nothing while it is null.
     */
    private var playerDelegate: PlayerDelegate? = null

    /**
     * Yields a DRM caller per request envelope, so each source load gets one built from the config
     * and auth values cached at that moment.
     */
    private val drmCallerProvider: (DrmRequestInfo) -> DrmApiCaller by factory<DrmRequestInfo, DrmApiCaller>(
            tag = "DRM_CALLER"
    )

    /**
     * Builds a new delegate for every source load from that load's factory params.
     */
    private val playerProvider: (PlayerFactoryParams) -> PlayerDelegate by factory<PlayerFactoryParams, PlayerDelegate>(
            tag = "PLAYER_DELEGATE"
    )

    private var perAssetAnalyticManager: PerAssetAnalyticsManager? = null
    /**
     * Latest playerVars from config. Supplies stall, buffer, DRM and vodAsset values, with fixed
     * defaults used when it is null.
     */
    private var resource: PlayerVars? = null
    /**
     * Replaced only when a manifest state carries a non-null value, so an earlier value survives
     * states without one.
     */
    private var psshInfo: PsshInfo? = null
    private var leap: Leap? = null
    /**
     * Last seen shouldRestart flag. Comparing against it makes teardown and reload run only when
     * the flag changes, not on every store update.
     */
    private var restart = false
    /**
     * Null until the first status arrives. That first status is recorded without acting on it, so
     * only later changes trigger slate handling.
     */
    private var eventStatus: EventStatusType? = null
    private var convivaData: ConvivaData? = null

    /** ClientAuthPayload requestorId */
    private var authRequestorId: String? = null
    /** ClientAuthPayload resourceId */
    private var authResourceId: String? = null

    /**
     * Starts true, so prepareAdCues treats the asset as live until a player state reports
     * otherwise.
     */
    private var isLive = true
    /**
     * Playing flag and position captured by a restart. The next delegate build consumes it, and it
     * is cleared right after.
     */
    private var restartState: RestartState? = null
    /**
     * Set once a preroll cue has been prepared. Later prepareAdCues calls never prepare another
     * preroll and report IGNORE instead.
     */
    private var preparedPreroll = false
    private var playlistType = MediaPlaylistType.VOD
    /**
     * True from each source load until its first READY status, so the default caption call runs
     * once per load and not on rebuffers.
     */
    private var isFirstReadyState = true

    private val videoSourceHandler = VideoSourceHandler()

    /**
     * Subscribing in init means newState can run as soon as the object exists; close removes the
     * subscription through dispose.
     */
    init {
        ReStore.store.subscribe(this)
    }

    override fun getActivePlayerState(): Boolean = playerDelegate != null

    override fun newState(state: AppState) {
        state.configState?.let {
            // Store LEAP instance
            it.leap?.let { leap ->
                this.leap = leap

                // Update the view if necessary.
                leap.eventStatus?.let { status ->
                    when (eventStatus) {
                        /** No change */
                        status -> Unit
                        /** No *prior* state expected: should be set but not act on this change */
                        null -> eventStatus = status
                        /** Update the view with the new event status */
                        else -> {
                            Timber.i("EventStatus changed from $eventStatus to $status. Updating View.")
                            // The handler runs before eventStatus is updated. For example, with a
                            // recorded status A and an incoming status B, the slate logic runs for
                            // B and B is then recorded; a repeated B hits the no-change branch.
                            handleEventStatusChange(status)
                            eventStatus = status
                        }
                    }
                }
            }
            // Assigned whenever a config state is present, so a config without playerVars resets
            // resource to null and later loads fall back to defaults.
            resource = it.playerVars
        }

        state.controllerState?.apply {
            authRequestorId = authPayload?.requestorId
            authResourceId = authPayload?.resourceId

            // The auth IDs are set just above, so a DRM envelope built by a load in this same pass
            // sees the current requestor and resource IDs. The handler decides whether to call
            // restartPlayer or to load the URL directly.
            authAppliedActiveVideoSource?.let { videoSource ->
                videoSourceHandler.handleAuthAppliedVideoSource(videoSource, ::restartPlayer) { url ->
                    onVideoSourceToLoad(url)
                }
            }
        }

        state.manifestState?.apply {
            psshInfo?.let {
                this@RePlayerImpl.psshInfo = it
            }
        }

        state.playerState?.let { newPlayerState ->

            if (restart != newPlayerState.shouldRestart) {
                // Position and playing flag are read before the release. For example, playing at
                // 42 s gives RestartState(true, 42 s), which the next delegate receives.
                if (newPlayerState.shouldRestart) {
                    ReStore.mainScope.launchMainImmediately {
                        playerDelegate?.let {
                            val isPlaying = it.isPlaying()
                            val position = it.getCurrentTimelineInfo()!!.currentPosition()
                            restartState = RestartState(isPlaying, position)
                            perAssetAnalyticManager?.dispose()
                            it.releasePlayer()
                            playerDelegate = null
                        }
                    }

                } else {
                    // The flag went from true to false, so the stored source is reloaded and the
                    // saved restartState is carried into the new delegate.
                    videoSourceHandler.videoSource?.sourceUrl?.let(::onVideoSourceToLoad)
                }
            }
            restart = newPlayerState.shouldRestart
            isLive = newPlayerState.isLive

            // Only apply the default CC language upon first player readiness, not rebuffers
            if (newPlayerState.status is PlayerStatus.READY && isFirstReadyState) {
                isFirstReadyState = false
                setCCLanguage(null)
            }
        }

        state.adState?.let {
            convivaData = it.convivaData
        }
    }

    private fun dispose() {
        ReStore.store.unsubscribe(this)
    }

    override fun onVideoSourceToLoad(url: String) {
        playerDelegate?.let {
            // Release the previous player before loading the new source.
            Timber.w("PlayerDelegate should have been released before a new video source was loaded.")
            // The old delegate's release and analytics disposal are launched on the main scope
            // through launchMainImmediately.
            ReStore.mainScope.launchMainImmediately {
                perAssetAnalyticManager?.dispose()
                it.releasePlayer()
                playerDelegate = null
            }
        }
        val videoUri = Uri.parse(url)

        val drmInfo = constructDrmData()
        val drmCaller = drmCallerProvider(drmInfo)

        // Without playerVars the defaults are a 15000 ms stall interval, 3 stalls and 3
        // fatal-error retries.
        val stallData = StallData(
                stallInterval = resource?.stallInterval ?: 15000L,
                stallCountMax = resource?.stallCountMax ?: 3,
                fatalErrorRetryMax = resource?.fatalErrorRetryMax
                        ?: 3
        )

        val container = rePlayerView.playerContainer
        // Inform anyone listening of the player container dimensions.
        ReStore.dispatchMain(PlayerDimensionsUpdatedAction(width = container.width, height = container.height))

        isFirstReadyState = true // Player container just created so prepare upcoming first ready state

        // The cast requires the built delegate to also implement AnalyticsDelegate; otherwise it
        // throws a ClassCastException. The analytics manager is replaced on every load.
        playerDelegate = playerProvider(PlayerFactoryParams(
                uri = videoUri,
                frameLayout = container,
                drmApiCaller = drmCaller,
                stallData = stallData,
                bufferOptions = resource?.bufferOptions ?: BufferOptions(),
                restartState = restartState)
        ).also {
            perAssetAnalyticManager = PerAssetAnalyticsManager(convivaData, context, it as AnalyticsDelegate).init()
        }
        // Cleared after one use, so only the load right after a restart resumes from the captured
        // point.
        restartState = null
    }

    /**
     * Live always wins. Otherwise vodAsset true gives VOD, and false or a missing resource gives
     * FER; for example, isLive false with no playerVars gives FER.
     */
    override fun prepareAdCues(adCues: List<ResolvedAdCue>) {
        val isVodAsset = resource?.vodAsset ?: false
        playlistType = when {
            isLive -> MediaPlaylistType.LIVE
            else -> when {
                isVodAsset -> MediaPlaylistType.VOD
                else -> MediaPlaylistType.FER
            }
        }

        // Sorting by start means the preroll pick takes the earliest eligible cue and midrolls
        // reach the workflow in timeline order.
        val sortedCues = adCues.sortedBy { it.timeRange.start }
        playerDelegate?.setPlaylistType(playlistType)
        // Only the first preroll cue is considered, and only while no preroll has been prepared
        // yet.
        val prerollCue = sortedCues.firstOrNull { it.preroll && !preparedPreroll }

        var prerollStrategy: PrerollStrategy? = null

        if (prerollCue != null) {
            // Set even when the cue yields no ads, so a preroll is attempted only once per
            // instance.
            preparedPreroll = true
            val prerollSources = prepareAdCue(prerollCue, playlistType)
            prerollStrategy = if (prerollSources != null) {
                PrerollStrategy.INSERT(prerollSources)
            } else {
                // No ad will play before content, so analytics playback is started here directly.
                perAssetAnalyticManager?.startPlayback()
                // No ads could be prepared for the preroll: skip it
                PrerollStrategy.SKIP
            }
        }
        if (prerollStrategy == null) {
            // No preroll to prepare this time: ignore it when one was already prepared,
            // otherwise skip over the non-existent preroll.
            prerollStrategy = if (preparedPreroll) {
                PrerollStrategy.IGNORE
            } else {
                PrerollStrategy.SKIP
            }
        }

        when (playlistType) {
            MediaPlaylistType.LIVE -> {
                playerDelegate?.startAdWorkflow(LivePrerollWorkflow(prerollStrategy))
                // Live midrolls exclude preroll cues, which the preroll workflow covers. Cues that
                // yield no ads are dropped.
                val midrolls = sortedCues.filter { !it.preroll }.mapNotNull { prepareAdCue(it, playlistType) }
                playerDelegate?.startAdWorkflow(LiveMidrollWorkflow(midrolls))
            }
            MediaPlaylistType.FER, MediaPlaylistType.VOD -> {
                // VOD and FER pass every cue, prerolls included, alongside the preroll strategy.
                // FER is the clipping fallback when fromPlaylistType returns null.
                val midrolls = sortedCues.mapNotNull { prepareAdCue(it, playlistType) }
                val ferToClippingStrategy = ClippingStrategy.fromPlaylistType(playlistType) ?: ClippingStrategy.FER
                playerDelegate?.startAdWorkflow(VodAdWorkflow(prerollStrategy, ferToClippingStrategy, midrolls))
            }
        }
    }

    /** Prepare an [AdBreakSources] out of a [ResolvedAdCue] */
    private fun prepareAdCue(adCue: ResolvedAdCue, playlistType: MediaPlaylistType): AdBreakSources? {
        // Ads are laid end to end from the cue start, and an ad with no known duration is skipped
        // without advancing the start. For example, a cue at 60 s with ads of 15 s, unknown and 30
        // s gives starts of 60 s and 75 s.
        val ads = adCue.adsInBreak?.let { adsInBreak ->
            arrayListOf<Ad>().apply {

                var start: ReTime = adCue.timeRange.start

                adsInBreak.forEach { adInBreak ->
                    val uri = adCue.getMediaFileUrl(adInBreak.id)
                    val duration = adCue.getAdDuration(adInBreak.id)
                    duration?.let {
                        val ad = Ad(url = uri, startTime = start, duration = duration, id = adInBreak.id)
                        start += duration
                        add(ad)
                    }
                }
            }
        }
        // FER breaks take the cue's scteDuration; VOD and live breaks take its duration.
        val duration = if (playlistType == MediaPlaylistType.FER) adCue.scteDuration else adCue.duration
        // Returns null when no ad could be built. Callers then skip the preroll or drop the
        // midroll.
        return if (ads?.isNotEmpty() == true) AdBreakSources(adCue.id, adCue.preroll, duration, ads) else null
    }

    /** Create a DRM request envelope.
     * psshInfo is a potentially shared reference that is updated later on in the asset life cycle.
     * */
    private fun constructDrmData() = resource?.drmLicenseServerUrl.let {
        // The pssh fields are passed as lambdas that read the getters below on each call, so the
        // caller sees manifest values that arrive after this envelope is built. The license URL
        // may be null.
        DrmRequestInfo(
                drmLicenseUrl = it,
                videoSourceAssetId = videoSourceHandler.videoSource?.assetID,
                deviceId = resource?.adSettings?.uuid,
                psshAssetId = { psshAssetId },
                psshInfoCompanyId = { psshCompany },
                psshInfoCounter = { psshCounter },

                authRequestorId = authRequestorId,
                authResourceId = authResourceId,
                authType = leap?.auth?.authenticationType,
                resourceApplication = resource?.application,
                resourceToken = resource?.token,
                platform = resource?.platform,
                pid = leap?.pid
        )
    }

    /**
     * Each getter reads psshInfo at call time and returns null until a manifest supplies one.
     */
    private val psshAssetId: String?
        get() = psshInfo?.assetId

    private val psshCompany: String?
        get() = psshInfo?.companyId

    private val psshCounter: String?
        get() = psshInfo?.counter

    /**
     * ShowSlateImage fully tears down the player before showing the image. HideSlateImage removes
     * the image and reloads the stored source, building a new delegate. Any other result is
     * ignored.
     */
    private fun handleEventStatusChange(eventStatus: EventStatusType) {
        when (val change = eventStatusHandler.handleEventStatusChange(eventStatus)) {
            is ShowSlateImage -> {
                perAssetAnalyticManager?.dispose()
                playerDelegate?.releasePlayer()
                playerDelegate = null
                rePlayerView.showStaticImage(change.url)
            }
            is HideSlateImage -> {
                rePlayerView.removeStaticImage()
                videoSourceHandler.videoSource?.sourceUrl?.let(::onVideoSourceToLoad)
            }
        }
    }

    override fun loadPendingNotification(text: String) {
        TODO("not implemented")
    }

    override fun removePendingNotification() {
        TODO("not implemented")
    }

    override fun toggleQosPanel(show: Boolean) {
        rePlayerView.toggleQosPanel(show)
    }

    /**
     * The elvis fallback keeps the return type Unit when no delegate exists.
     */
    override fun play() = playerDelegate?.play() ?: Unit

    override fun pause() = playerDelegate?.pause() ?: Unit

    override fun close() {
        // Release, analytics disposal and unsubscription all run on the main scope. After this,
        // store updates no longer reach this instance, so nothing reloads a player.
        ReStore.mainScope.launchMainImmediately {
            perAssetAnalyticManager?.dispose()
            playerDelegate?.releasePlayer()
            playerDelegate = null
            dispose()
        }
    }

    override fun setVolume(volume: Float) {
        playerDelegate?.setVolume(volume)
    }

    override fun mute(on: Boolean) {
        playerDelegate?.mute(on)
    }

    override fun seek(timeMs: ReTime) {
        playerDelegate?.seek(timeMs)
    }

    override fun seekToLive() {
        playerDelegate?.seekToLive()
    }

    override fun setVideoScalingMode(videoScalingMode: VideoScalingMode) {
        playerDelegate?.setVideoScalingMode(videoScalingMode)
    }

    override fun setVideoResizeMode(videoResizeMode: VideoResizeMode) {
        playerDelegate?.setVideoResizeMode(videoResizeMode)
    }

    /** Set the chosen cc language on the player.
     * @param selectedMedia The [MediaOption] object that identifies which option is currently
     * selected, or null.
     */
    override fun setCCLanguage(selectedMedia: MediaOption?) {
        playerDelegate?.setCCLanguage(selectedMedia)
    }

    override fun setAudioLanguage(selectedMedia: MediaOption) {
        playerDelegate?.setAudioLanguage(selectedMedia)
    }

    override fun performDebugAction(action: DebugAction) {
        // ForceRestart goes through the same store path as restartPlayer.
        if (action is DebugAction.ForceRestart)
            ReStore.dispatchMain(RestartPlayerAction(true))
        else if (action is DebugAction.InsertLiveMidRoll)
            // Uses a plain launch on the main scope. The debug midroll workflow is built from the
            // current position, in milliseconds, and started on the delegate.
            ReStore.mainScope.launch {
                // Current playback position in milliseconds, 0 when unknown
                (playerDelegate?.getCurrentTimelineInfo()?.currentPosition()?.asMilliSeconds()
                        ?: 0L).let {

                            playerDelegate?.startAdWorkflow(LiveMidrollsDebugUtils.makeLiveMidrollsAdWorflow(it))

                        }
            }
    }
}
