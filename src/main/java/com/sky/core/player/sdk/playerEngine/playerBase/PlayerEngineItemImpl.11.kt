/*
 * Configures and starts one playback item on a video engine, and stops it again. start() reads the
 * session options and the stored playout response, builds a PlayerSettings object from the options
 * and the device capabilities, and feeds it to a shared HelioVideoEngineBuilder. It then adds
 * media, DRM, CDN URLs and the resume position to the same builder, binds events and plays. The
 * lateinit fields (builder, load params, ticker channel, debug event provider) must be assigned
 * before start(), stop() or showDebugVideoView() reads them, or Kotlin throws
 * UninitializedPropertyAccessException. stop() tears down in a fixed order and always clears
 * playhead triggers.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.view.View
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.seamless.ExoVideoQualitySelector
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.api.player.BasePlayerComponentFactory
import com.comcast.helio.api.player.PlayerSettings
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.debug.VideoDebugEventProvider
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.subtitles.SubtitleAppearance
import com.sky.core.player.sdk.thumbnails.ThumbnailManager
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.channels.ReceiveChannel
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

/**
 * Abstract engine item that also acts as a DataCollector and PlaybackErrorInducer; the injected DI
 * container supplies the optional HTTP client and the audio track cap at start time.
 */
abstract class PlayerEngineItemImpl(
    private val videoPlayerView: VideoPlayerView,
    private val capabilities: Capabilities,
    private val kodein: DI,
    private val tag: String,
    private val playerComponentFactoryCreator: PlayerComponentFactoryCreator
) : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {
    /**
     * Collects every setting during start(); start() writes to it step by step, so it must already
     * be assigned when start() runs.
     */
    private lateinit var videoEngineBuilder: HelioVideoEngineBuilder
    /**
     * Kept so the factory built in start() stays reachable after it has been handed to the
     * builder.
     */
    private lateinit var playerComponentFactory: BasePlayerComponentFactory

    private lateinit var playerEngineLoadParams: PlayerEngineLoadParams

    /**
     * Cancelled in stop(), so it must be assigned before stop() runs on an item that is not yet
     * released.
     */
    private lateinit var tickerChannel: ReceiveChannel<Any>
    private lateinit var dashManifestPatcher: DashManifestPatcher
    private lateinit var videoDebugEventProvider: VideoDebugEventProvider

    /**
     * Passed into PlayerSettings unchanged; null means no prefetch selector is given to the
     * engine.
     */
    private var prefetchBitrateSelector: PrefetchBitrateSelector? = null
    /**
     * start() requires this to be non-null, and its asset type decides whether the empty ad-break
     * triggers are built for live playback.
     */
    private var playoutResponse: PlayoutResponse? = null
    protected var player: HelioVideoEngine? = null
    private var debugVideoView: DebugVideoView? = null
    private var thumbnailManager: ThumbnailManager? = null
    /**
     * When true, stop() returns at once and touches none of the teardown steps.
     */
    private var isPlayerReleased: Boolean = false
    /**
     * Assigned only when automatic audio capping is enabled in the session options; stays null
     * otherwise.
     */
    private var trackSelectorCap: ObservableCap? = null
    /**
     * Stitched resume position handed to the builder; it keeps its previous value when neither
     * resume branch in start() runs.
     */
    private var positionResumedOnStartMs = 0L
    private var startedPlaybackWithinMainAsset: Boolean = false

    companion object

    fun setStartedPlaybackWithinMainAsset(isPlayingWithinMainAssetFlowOnly: Boolean) {
        startedPlaybackWithinMainAsset = isPlayingWithinMainAssetFlowOnly
    }

    /**
     * Picks the styling path from the appearance's source; a null appearance only logs, and any
     * source not listed falls into the empty else branch and changes nothing.
     */
    open fun setSubtitleAppearance(userSubtitleAppearance: SubtitleAppearance?) {
        when (userSubtitleAppearance?.source) {
            SubtitleAppearance.Source.SDK -> {
                CvLog.d(tag) { "Applying subtitle appearance: $userSubtitleAppearance" }
                setSubtitleStylesFromSubtitleAppearance(userSubtitleAppearance)
            }

            SubtitleAppearance.Source.USE_CAPTIONING_MANAGER_WITH_FALLBACK -> setSubtitleStyleFromCaptioningManagerWithFallbacks(
                userSubtitleAppearance
            )

            SubtitleAppearance.Source.USE_CAPTIONING_MANAGER_WITHOUT_FALLBACK -> {
                // The user style is only applied while the system captioning manager is disabled.
                if (!captioningManager.isEnabled) {
                    setSubtitleStyleFromUser(userSubtitleAppearance)
                }
            }

            null -> CvLog.d(tag) { "No subtitle appearance provided" }

            else -> {}
        }
    }

    /**
     * Ad-break mappers are set up first; existing triggers are dropped only on request, so with
     * false the new empty-ad-break triggers are added next to the old ones.
     */
    override fun setUpAdBreaksAndTriggers(
        adBreakData: List<AdBreakData>,
        assetType: PlaybackType,
        clearExistingTriggers: Boolean
    ) {
        setUpAdBreakMappers(adBreakData, assetType)
        if(clearExistingTriggers) playheadTriggerController.clearAllTriggers()

        playheadTriggerController.addAll(
            PlayheadTriggerFactory.getEmptyAdBreakTriggers(
                PlaybackType.isLive(playoutResponse?.assetType),
                eventConsumer,
                csaiAdBreakManager.obtainAdBreaks()
            )
        )
    }

    /**
     * Does nothing while no player exists, so a volume set before the player is created is not
     * kept here.
     */
    override fun setVolume(percentage: Float) {
        player?.volume = percentage
    }

    /**
     * Attaches only once: after the first success later calls do nothing. If the player view has
     * no debug view, the field stays null and a later call tries again.
     */
    open fun showDebugVideoView() {
        if (debugVideoView == null) {
            debugVideoView = videoPlayerView.debugViewView
                ?.apply {
                    setVideoDebugEventProvider(videoDebugEventProvider)
                    startSampling()
                    visibility = View.VISIBLE
                }
        }
    }

    /**
     * Order matters: options and the patcher must be in place before PlayerSettings is built, and
     * the builder must be fully configured before bindEvents() and play().
     */
    override fun start(options: SessionOptions) {
        setSessionOptions(options)

        // Throws IllegalArgumentException when no playout response has been stored yet.
        val playoutResponse = requireNotNull(this.playoutResponse)

        stallChecker.stallThresholdMs = options.stallThresholdInMilliseconds
        stallChecker.tickInterval =
            options.tickIntervalFrequency.milliseconds

        // Assigned before PlayerSettings is built, because the settings take this patcher.
        dashManifestPatcher = createDashManifestPatcherStrategy(playoutResponse)

        // Every listener gets the same forced software decoding flag before playback is set up.
        forEachListener { listener ->
            listener.forceSoftwareDecoding = isForceSoftwareBackedDrmKeyDecoding()
        }

        with(options) {
            val bitrate = startingBitRate
            // Optional session values override the defaults only when non-null; for example a
            // minimumBufferDuringStreamPlayback of 5000 becomes streamMinimumBufferMs = 5000
            // through copy(), and a null leaves the settings as they are.
            val playerSettings = PlayerSettings(
                //source settings
                PlayerSettingOptions.getInitialBufferSetting(
                    options,
                    playoutResponse.assetType
                ),
                bufferingStrategy = getBufferingStrategy(options),
                initialBitrate = bitrate,
                adaptiveTrackSelectionBandwidthFraction = adaptiveTrackSelectionBandwidthFraction,
                tunnelingEnabled = capabilities.isTunnelingCapableAndAllowed,
                enableEac3 = capabilities.isEac3CapableAndAllowed,
                enable60fps = capabilities.is60fpsAllowed,
                customHttpClient = kodein.direct.instanceOrNull<OkHttpClient>(),
                stallThresholdMs = stallThresholdInMilliseconds.toLong(),
                bufferMultiplier = bufferMultiplier,
                showEventStreams = hideEventStreams,
                deriveFromScte35 = deriveAdInfoFromManifest,
                apply4k60fpsOutOfMemoryTracksWorkaround = apply4k60fpsOutOfMemoryTracksWorkaround,
                disableErrorRetryForAdSource = disableAdStallResiliency,
                textTrackFormatType = toHelioTextTrackFormatType(
                    preferredSubtitleFormatType
                ),
                filterTextTrackUnsupportedLanguages = filterUnsupportedLanguagesTextTracks,
                disableH264DecoderFallback = capabilities.isAudioVideoOptimizationsCapableAndAllowed,
                disableFullNetworkSpeedCheck = disableFullNetworkSpeedCheck,
                dashManifestPatcher = dashManifestPatcher,
                prefetchBitrateSelector = prefetchBitrateSelector,
                initialLatencySamples = networkStats.latencySamples,
                initialBandwidthSamples = networkStats.bandwidthSamples.toExoBandwidthSamples(),
                videoQualitySelector = videoQualitySelector as? ExoVideoQualitySelector,
                vodPlaybackSpeedConfiguration = PlayerSettingOptions.getVodPlaybackSpeedConfiguration(
                    options
                ),
                useCachedAllocator = PlayerSettingOptions.useCachedAllocator(options),
                useDynamicLivePlaybackRate = PlayerSettingOptions.useDynamicLivePlaybackRate(options),
                usePanicMode = PlayerSettingOptions.usePanicMode(options),
                requestTimeOutInMilliSeconds = requestTimeOutInMilliSeconds,
                useDynamicBookmark = PlayerSettingOptions.useDynamicBookmark(options),
                optimiseLiveBitrateSwitches = PlayerSettingOptions.optimiseLiveBitrateSwitches(options),
                parallelAudioTrackCount = parallelAudioTracks,
                useParallelChunkDownload = PlayerSettingOptions.useParallelChunkDownload(
                    sessionOptions
                ),
                handleAudioFocus = sessionOptions.handleAudioFocus,
                minVideoQualityCapFactory = { context -> configurePerMinQualityCap(DefaultTrackSelector.Parameters.getDefaults(context).buildUpon(), minVideoQualityCap).build() },
                numberOfMetadataRenderers = PlayerSettingOptions.numberOfMetadataRenderers(options)
            ).let { settings ->
                sessionOptions.minimumBufferDuringStreamPlayback?.let { minimumBuffer ->
                    settings.copy(streamMinimumBufferMs = minimumBuffer.toInt())
                } ?: settings
            }.let { if (minDurationForQualityIncreaseMs != null) it.copy(minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs) else it }
                .let { if (maxDurationForQualityDecreaseMs != null) it.copy(maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs) else it }
                .let { if (minDurationToRetainAfterDiscardMs != null) it.copy(minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs) else it }

            // The cap is resolved from the DI container only in this case, so no binding is needed
            // when capping is off.
            if (sessionOptions.enableAutomaticAudioCapping) {
                val cap: ObservableCap = kodein.direct.instance()
                trackSelectorCap = cap
                videoEngineBuilder.setTrackSelectorCap(cap)
            }

            // The factory is built from the final settings, after all optional overrides have been
            // applied.
            playerComponentFactoryCreator.createPlayerComponentFactory(sessionOptions, playerSettings).also { componentFactory ->
                playerComponentFactory = componentFactory
                videoEngineBuilder.setPlayerComponentFactory(componentFactory)
            }

            videoEngineBuilder.setPlayerSettings(playerSettings)

            if (enableAudioTrackFiltering) {
                videoEngineBuilder.setAudioTrackFilter(getHelioAudioTrackFilter())
            }
        }

        // Media is created only after the builder holds its settings, and it uses the stored load
        // params.
        createMedia(playoutResponse, playerEngineLoadParams)

        videoEngineBuilder.setHelioLivePrerollSetUpData(setUpLivePrerollAdBreaks())

        // Non-original endpoints are preferred. With endpoints A (original), B and C the builder
        // gets [B, C]; with only A it falls back to [A]; a missing asset gives an empty list.
        if (options.enableMidStreamCdnSwitching) {
            val originalManifestUrl = playoutResponse.asset?.endpoints ?: listOf()
            videoEngineBuilder.setManifestCdnUrls(originalManifestUrl.filter { cdnUrl ->
                !cdnUrl.original
            }.ifEmpty { originalManifestUrl }.map { cdnUrl -> cdnUrl.url })
        }

        // DRM configuration is set only for protected content; DrmType.None skips it.
        playoutResponse.protection
            .type
            .takeIf { drmType -> drmType != DrmType.None }
            ?.let { drmType -> videoEngineBuilder.setDrmConfig(getDrmConfiguration(drmType)) }

        videoEngineBuilder.setShouldAutoPlay(sessionOptions.autoPlay)
        // A missing start position is treated as 0, the start of the main content.
        val startPositionMs = sessionOptions.startPositionInMilliseconds ?: 0L

        // Both branches convert the main-content position into a stitched position using the
        // client-side ad breaks. A resume position is set when ad info is not derived from the
        // manifest, when shouldSetResumePosition allows it, or when a prefetched item exists;
        // otherwise the builder gets none.
        if (!sessionOptions.deriveAdInfoFromManifest || shouldSetResumePosition(playoutResponse)) {
            positionResumedOnStartMs = StitchedUtils.convertMainContentToStitchedPositionInMillis(csaiAdBreakManager.obtainAdBreaks(), startPositionMs)
            videoEngineBuilder.setResumePositionMs(positionResumedOnStartMs)
        } else if (playerEngineLoadParams.prefetchedItem != null) {
            positionResumedOnStartMs = StitchedUtils.convertMainContentToStitchedPositionInMillis(csaiAdBreakManager.obtainAdBreaks(), startPositionMs)
            videoEngineBuilder.setResumePositionMs(positionResumedOnStartMs)
        }
        // The last known playhead always holds the unconverted main-content position, whichever
        // branch ran above.
        setLastKnownPlayhead(startPositionMs)

        // Events are bound to the builder before play() so that no early player event is missed.
        bindEvents(videoEngineBuilder)

        addAdvertProvider()

        play()
    }

    /**
     * Ticker, thumbnails and health collection stop before the player itself.
     */
    open fun stop() {
        if (isPlayerReleased) return
        tickerChannel.cancel()
        thumbnailManager?.destroy()
        deviceHealthCollector.stop()

        // An exception from the engine's stop is logged and reported under the code "IPE" instead
        // of escaping; a null message falls back to a fixed text.
        try {
            player?.stop()
        } catch (exception: Exception) {
            CvLog.e(tag, exception) { "Underlying player threw an Exception trying to execute Player's Stop." }
            notifyError(
                "IPE",
                exception.message ?: "Underlying player threw an NPE, trying to execute Player's Stop.",
                false,
                exception
            )
        } finally {
            // Runs whether or not stop threw, so no playhead trigger survives a stop.
            playheadTriggerController.clearAllTriggers()
        }
    }

    override fun tag(): String = tag

    /**
     * While the item is LOADING, the seek queue is neither updated nor executed; the requests are
     * dropped, not deferred.
     */
    override fun updateSeekQueueAndSeek(seekQueue: List<SeekQueueRequest>) {
        if (lastKnownPlayState == PlayerState.LOADING) return

        seekController.updateSeekQueueAndExecute(seekQueue, ::seek)
    }
}
