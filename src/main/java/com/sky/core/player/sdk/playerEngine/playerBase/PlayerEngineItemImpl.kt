/*
 * Holds extension helpers (the null-safe ad-break checks are in AdBreakDataExt.kt): the split of playback exceptions into fatal
 * and recoverable kinds, the mapping from SDK text-track formats to the Helio enum, and parsing of
 * transport names into OVP.Transport.
 *
 * Abstract base for one playback engine item. It takes its view, capabilities, configuration,
 * playback type and a Kodein DI container, and gets nearly every collaborator from that container.
 * The `by kodein.instance()` properties resolve on first access, while the `kodein.direct` ones
 * resolve as the object is built. Subclasses provide the stream-specific behaviour through
 * abstract hooks: manifest patching, the CSAI ad provider, the ticker, seekable-range reporting,
 * and the triggers and time events for main content versus ads. The open hooks default to doing
 * nothing, returning false or returning null. The CSAI ad-break manager is given function
 * references back into the subclass's ad-break mapping hooks.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.os.Handler
import android.os.Looper
import android.view.accessibility.CaptioningManager
import androidx.core.view.descendants
import androidx.media3.ui.SubtitleView
import com.comcast.helio.ads.AlternateContentStrategy
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.ads.Scte35Signal
import com.comcast.helio.ads.livepreroll.HelioLivePrerollSetUpData
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.offline.OfflineLicenseManager
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.subscription.LivePrerollCompleteEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.AudioTrackFilter
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.DeviceHealthCollectorArgs
import com.sky.core.player.sdk.debug.VideoDebugEventProvider
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.downloads.DownloadEventManager
import com.sky.core.player.sdk.networkStats.NetworkStats
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakMapperArgs
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekControllerArgs
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.DualMethodStallChecker
import com.sky.core.player.sdk.sessionController.AllocationCacheStats
import com.sky.core.player.sdk.sessionController.InternalPlaybackEventListener
import com.sky.core.player.sdk.shared.utils.StitchedTimeline
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.UrlUtil
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.reflect.KClass
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import android.media.MediaCodec
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.comcast.helio.api.player.NotEnoughMemoryException
import com.comcast.helio.player.error.MainContentStalledException
import com.comcast.helio.track.TextTrackFormatType
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.exception.BufferingTimeoutException
import com.sky.core.player.sdk.exception.TestPlaybackException
import com.sky.core.player.sdk.exception.isOrContainsException
import com.sky.core.player.sdk.exception.messageFor
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.player.BasePlayerComponentFactory
import com.comcast.helio.offline.OfflineLicense
import com.comcast.helio.player.media.Media
import com.comcast.helio.subscription.ManifestDownloadEvent
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.shared.utils.StitchedAdvert
import com.sky.core.player.sdk.thumbnails.ThumbnailManager
import kotlinx.coroutines.channels.ReceiveChannel
import com.comcast.helio.subscription.AdBreakCompleteEvent
import com.comcast.helio.subscription.AdBreakExitedEvent
import com.comcast.helio.subscription.AdBreakMissedEvent
import com.comcast.helio.subscription.AdBreakStartedEvent
import com.comcast.helio.subscription.AdCompleteEvent
import com.comcast.helio.subscription.AdInsertionFailureEvent
import com.comcast.helio.subscription.AdProgressEvent
import com.comcast.helio.subscription.AdStartedEvent
import com.comcast.helio.subscription.AdaptiveTrackSelectionInfoEvent
import com.comcast.helio.subscription.AudioCapabilitiesChangedEvent
import com.comcast.helio.subscription.BitrateChangedEvent
import com.comcast.helio.subscription.BufferingEvent
import com.comcast.helio.subscription.DroppedFramesEvent
import com.comcast.helio.subscription.EstimatedBandwidthChangedEvent
import com.comcast.helio.subscription.LoadErrorEvent
import com.comcast.helio.subscription.LoadErrorHandlingEvent
import com.comcast.helio.subscription.ManifestAdDataEvent
import com.comcast.helio.subscription.ManifestMinUpdatePeriodEvent
import com.comcast.helio.subscription.ManifestParseEvent
import com.comcast.helio.subscription.MetaDataEvent
import com.comcast.helio.subscription.PlayStartedEvent
import com.comcast.helio.subscription.PlayStateChangedEvent
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import com.comcast.helio.subscription.PositionDiscontinuityEvent
import com.comcast.helio.subscription.ProducerReferenceTimeInitialisedEvent
import com.comcast.helio.subscription.SeekEvent
import com.comcast.helio.subscription.SignalsExtractionCompletedEvent
import com.comcast.helio.subscription.SignalsExtractionStartEvent
import com.comcast.helio.subscription.ThumbnailDataEvent
import com.comcast.helio.subscription.TimelineChangedEvent
import com.comcast.helio.subscription.TracksChangedEvent
import com.comcast.helio.subscription.VideoFramesPerSecondChangedEvent
import com.comcast.helio.subscription.VideoSizeChangedEvent
import com.comcast.helio.subscription.VolumeChangedEvent
import com.comcast.helio.subscription.WarningEvent
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.HelioVideoViewProvider
import com.comcast.helio.api.player.trackselection.HelioAudioTrackFilter
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.drm.KeySystem
import com.comcast.helio.hacks.Hacks
import com.comcast.helio.source.offline.OfflineMedia
import com.comcast.helio.subscription.HelioEventTime
import com.sky.core.player.sdk.common.BufferingStrategy
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.debug.stats.PlaybackData
import com.sky.core.player.sdk.downloads.DownloadEvent
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.prefetch.PrefetchedItemImpl
import com.sky.core.player.sdk.time.toStringDateTime
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.media3.common.C
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionInfo
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionReason
import com.sky.core.player.sdk.trigger.EmptyAdBreakTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.sync.withLock
import androidx.media3.common.Player
import com.comcast.helio.subscription.PlayerState as PlaybackState
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.data.TickerArgs
import com.sky.core.player.sdk.exception.PlayerWarning
import com.sky.core.player.sdk.exception.rootCause
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.thumbnails.ThumbnailManagerImplArgs
import kotlinx.coroutines.channels.TickerMode
import android.graphics.Color
import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.id3.PrivFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.subscription.Event
import com.sky.core.player.addon.common.error.PlaybackError
import com.sky.core.player.addon.common.error.LoadErrorInfo
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.sdk.addon.ttml.SleEndTTMLEvent
import com.sky.core.player.sdk.addon.ttml.TTMLParser
import com.sky.core.player.sdk.common.DrmSecurityLevelMode
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.subtitles.SubtitleAppearance
import com.sky.core.player.sdk.ttml.TimedMetadataHandler
import com.sky.core.player.sdk.util.isSameLanguage
import kotlin.time.toDuration
import android.view.View
import androidx.media3.exoplayer.heuristics.upstream.BandwidthSample
import com.sky.core.player.sdk.common.TextTrackMetaData
import java.util.LinkedList
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.withContext
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.sdk.common.HelioErrorCodeMapping
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import kotlinx.coroutines.Dispatchers
import com.sky.core.player.sdk.ads.filterNonEmpty
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max
import androidx.media3.exoplayer.trackselection.seamless.ExoVideoQualitySelector
import com.comcast.helio.api.player.PlayerSettings
import kotlin.time.Duration.Companion.milliseconds
import okhttp3.OkHttpClient
import org.kodein.di.instanceOrNull

/**
 * Returns true if the error represents a fatal error.
 */
private fun Exception.isFatal(): Boolean = when {
    // Branches are checked in order, and a match anywhere in the exception or its causes counts. A
    // video decoder exception is fatal only when its message contains "Decoder failed:"; otherwise
    // it falls through to the later checks.
    isOrContainsException(MediaCodecVideoDecoderException::class.java) &&
            messageFor(MediaCodecVideoDecoderException::class.java).contains("Decoder failed:") -> true

    isOrContainsException(DrmSession.DrmSessionException::class.java) -> true
    isOrContainsException(MediaCodec.CryptoException::class.java) -> true
    // The unknown-transport errors thrown by MediaFactory are of this type, so they count as
    // fatal.
    isOrContainsException(IllegalArgumentException::class.java) -> true
    isOrContainsException(IllegalStateException::class.java) -> true
    isOrContainsException(MainContentStalledException::class.java) -> true
    isOrContainsException(BufferingTimeoutException::class.java) -> true
    isOrContainsException(TestPlaybackException::class.java) -> true
    isOrContainsException(NotEnoughMemoryException::class.java) -> true
    else -> false
}

/**
 * Only BehindLiveWindowException, which the fatal list does not include, counts as recoverable.
 */
private fun Exception.isRecoverable(): Boolean =
    isOrContainsException(BehindLiveWindowException::class.java)

/**
 * WEBVTT, CEA and HYBRID map one to one; null or any other value gives null.
 */
private fun com.sky.core.player.sdk.common.TextTrackFormatType?.toHelioTextTrackFormatType(): TextTrackFormatType? {
    return when (this) {
        com.sky.core.player.sdk.common.TextTrackFormatType.WEBVTT -> TextTrackFormatType.WebVTT
        com.sky.core.player.sdk.common.TextTrackFormatType.CEA -> TextTrackFormatType.CEA
        com.sky.core.player.sdk.common.TextTrackFormatType.HYBRID -> TextTrackFormatType.HYBRID
        else -> null
    }
}

/**
 * valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException for
 * anything else.
 */
fun String.toOvpTransport(): OVP.Transport {
    return OVP.Transport.valueOf(this)
}

/**
 * Declares the shared engine item; the init block calls registerToFullScreenEvent once every
 * property initializer below has run.
 */
@Suppress("LargeClass")
internal abstract class PlayerEngineItemImpl(
    protected val videoPlayerView: VideoPlayerView,
    protected val capabilities: Capabilities,
    protected val configuration: Configuration,
    protected val playbackType: PlaybackType,
    private val internalPlaybackEventListener: InternalPlaybackEventListener?,
    internal val kodein: DI
) : AbstractPlayerEngineItem(kodein), DataCollector, PlaybackErrorInducer {
    /**
     * Delegated properties like this one are not resolved at construction; each binding is looked
     * up the first time the property is read.
     */
    private val captioningManager: CaptioningManager by kodein.instance()

    protected val clock: Clock by kodein.instance()

    protected val mediaFactory: MediaFactory by kodein.instance()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val offlineLicenseManager: OfflineLicenseManager by kodein.instance()

    private val downloadEventManager: DownloadEventManager by kodein.instance()

    /**
     * The seek controller is resolved with SeekControllerArgs carrying this item's playbackType,
     * so the container can build it for that type.
     */
    protected val seekController: SeekController by kodein.instance(
        arg = SeekControllerArgs(playbackType)
    )

    protected val urlUtil: UrlUtil by kodein.instance()

    /**
     * Uses this base class's simple name, not the runtime subclass, so every subclass logs under
     * the same tag.
     */
    val tag = PlayerEngineItemImpl::class.java.simpleName

    private val playerComponentFactoryCreator: PlayerComponentFactoryCreator = kodein.direct
        .instance<PlayerComponentFactoryCreator>()

    /**
     * Declared before videoDebugEventProvider on purpose: property initializers run in declaration
     * order, and that provider receives this builder as its argument.
     */
    protected var videoEngineBuilder: HelioVideoEngineBuilder =
        kodein.direct.instance<HelioVideoEngineBuilder>()

    private var combinedBitrate = CombinedBitrate()

    /**
     * Resolved eagerly, so the lazy deviceHealthCollector below always finds it set.
     */
    private var videoDebugEventProvider: VideoDebugEventProvider =
        kodein.direct.instance(
            arg = videoEngineBuilder
        )

    // clears the cues of the first subtitle view found inside the player view
    protected val stuckSubtitleRemover: StuckSubtitleRemover by kodein.instance(
        arg = {
            videoPlayerView.descendants.filterIsInstance<SubtitleView>().firstOrNull()
                ?.setCues(emptyList())
        }
    )

    private val networkStats: NetworkStats by kodein.instance()

    private val videoQualitySelector: MaximumVideoQualitySelector by kodein.instance()

    /**
     * Built on first use: the container's AudioTrackFilter for these capabilities is wrapped,
     * together with the capabilities, in the Helio adapter.
     */
    private val helioAudioTrackFilter: HelioAudioTrackFilterAdapter by lazy {
        HelioAudioTrackFilterAdapter(
            kodein.direct.instance<Capabilities, AudioTrackFilter>(
                arg = capabilities
            ),
            capabilities
        )
    }

    /**
     * Ten StitchedTimeline objects are allocated up front. ConcurrentLinkedQueue lets offer and
     * poll run from different threads without locking. Once all ten are taken, poll returns null
     * until one is offered back.
     */
    protected val stitchedTimelinePool: Queue<StitchedTimeline> = ConcurrentLinkedQueue<StitchedTimeline>()
        .apply {
            repeat(10) { offer(StitchedTimeline()) }
        }

    protected val stallChecker: DualMethodStallChecker by kodein.instance()

    protected val ssaiAdBreakManager: SSAIAdBreakManager by kodein.instance()

    /**
     * The function references are bound to this instance, so the manager's calls reach the
     * subclass overrides of obtainMappedAdBreak and setUpAdBreakMappers.
     */
    protected val csaiAdBreakManager: CSAIAdBreakManager by kodein.instance(
        arg =
            CSAIAdBreakMapperArgs(
                { adBreak, e -> adBreak?.let { handleHelioAdBreakCreationError(it, e) } },
                ::handleHelioAdCreationError
            )
    )

    protected var enableCSAI = true

    private var isFirstBufferingEvent = true

    /**
     * Starts as a range built from 0L, and the main-content playhead starts at 0L rather than
     * null.
     */
    protected var currentSeekableTimeRange = SeekableTimeRange(0L)

    protected var lastKnownMainContentPlayhead: Long? = 0L

    /**
     * A provider for all device health stats against this engine.
     */
    private val deviceHealthCollector: DeviceHealthCollector by kodein.instance(
        arg = DeviceHealthCollectorArgs(videoDebugEventProvider)
    )

    protected val cvCueTriggerController: CvCueTriggerController by kodein.instance()

    /**
     * Starts true, before any player exists for this item.
     */
    protected var isPlayerReleased = true

    /**
     * Pairs an event class with a handler that returns whether it handled the event.
     */
    class AdHocHandler(val eventClass: KClass<out Event>, val listener: (Event?) -> Boolean)

    /**
     * Handlers queued by selectSubtitle while an ad plays, each tied to an event class.
     */
    private val adHocListeners = mutableListOf<AdHocHandler>()

    /**
     * Read and write statistics for the allocation cache are counted separately.
     */
    private val allocCacheReadStats = AllocationCacheStats()

    private val allocCacheWriteStats = AllocationCacheStats()

    init {
        registerToFullScreenEvent()
    }

    private fun refreshVideoViewIfNeeded() {
    }

    /**
     * The subclass builds the DASH manifest patcher from the playout response, which may be null.
     */
    protected abstract fun createDashManifestPatcherStrategy(playoutResponse: PlayoutResponse?): DashManifestPatcher

    protected abstract fun createCSAIAdvertProvider(): AsyncAltContentProvider

    protected abstract suspend fun runTicker()

    protected abstract fun calcSeekableTimeRangeAndReportIfNew()

    /**
     * Returns an empty ad break list with strategy NONE, so the engine gets a provider that
     * supplies no alternate content.
     */
    inner class NoOpAsyncAdProvider : AsyncAltContentProvider {
        override suspend fun getAltContent(): Any {
            // No alternate content is provided.
            return emptyList<AdBreakData>()
        }

        override fun getSupportedType(): AlternateContentStrategy = AlternateContentStrategy.NONE
    }

    /**
     * Split from notifyCustomTriggersDuringAd because main content also passes its duration.
     */
    protected abstract fun notifyCustomTriggersDuringMainContent(
        playhead: Long,
        duration: Long
    )

    protected abstract fun notifyCustomTriggersDuringAd(stitchedPlaybackTimeMS: Long)

    /**
     * Returns an action to run later against a listener, instead of notifying listeners directly.
     */
    protected abstract fun obtainPlaybackTimeEventDuringMainContent(
        playhead: Long,
        duration: Long
    ): (PlayerEngineItemListener) -> Unit

    /**
     * Returns null when no ad-time event should be sent.
     */
    protected abstract fun obtainPlaybackTimeEventDuringAd(
        stitchedPlaybackTimeMS: Long,
        mainContentPlayheadMs: Long,
    ): ((PlayerEngineItemListener) -> Unit)?

    /**
     * Called by the CSAI ad-break manager through the reference passed to it, to turn an original
     * ad-break key into mapped break data.
     */
    protected abstract fun obtainMappedAdBreak(originalAdBreakKey: String): AdBreakData?

    protected abstract fun setUpAdBreakMappers(
        originalAdBreaks: List<AdBreakData>,
        playbackType: PlaybackType
    )

    /**
     * Gives the seek logic the ad breaks it should take into account.
     */
    protected abstract fun getAdBreaksForSeek(): List<AdBreakData>

    protected open fun handleScteSignals(
        signal: Scte35Signal
    ) {
    }

    /**
     * Defaults to false; subclasses override this to handle player errors specific to them.
     */
    protected open fun handlePlayerErrorSpecific(event: PlayerErrorEvent): Boolean {
        return false
    }

    protected open fun maybeSeekToBeginningOfWindow(videoDuration: Long) {
    }

    /**
     * Null by default, so no live preroll set-up data is supplied unless a subclass overrides
     * this.
     */
    protected open fun setUpLivePrerollAdBreaks(): HelioLivePrerollSetUpData? {
        return null
    }

    protected open fun handleLivePrerollCompleteEvent(
        event: LivePrerollCompleteEvent
    ) {
    }

    override fun attemptLivePrerollRecovery() {
    }

    override fun onLiveSsaiAdBreakDataReceived(adBreaks: List<AdBreakData>) {

    }

    protected abstract fun canCheckPlayerIsStalled(): Boolean

    /**
     * A fixed 60_000 for every item; because this is an override without final, subclasses may
     * still override it.
     */
    override fun getLiveSeekableStartAdjustment(): Long {
        return 60_000
    }

    /**
     * Reports only the last known playhead as the playback snapshot.
     */
    override suspend fun collect(): PlaybackData =
        PlaybackData(lastKnownPlayhead)

    companion object {
        /**
         * IntRange is inclusive at both ends, so 1 and 200 fall inside it while 0 and 201 do not.
         */
        private val SEEKING_BACKWARDS_DURING_ADBREAK_THRESHOLD_RANGE = IntRange(1, 200)
    }

    /**
     * Our [HelioVideoEngine] instance.
     */
    protected var player: HelioVideoEngine? = null

    /**
     * The play out response for the current player engine.
     */
    var playoutResponse: PlayoutResponse? = null

    /**
     * The session options for this player.
     */
    @set:JvmName("assignSessionOptions")
    lateinit var sessionOptions: SessionOptions

    override fun setSessionOptions(sessionOptions: SessionOptions) {
        this.sessionOptions = sessionOptions
    }

    /**
     * The current media for this player.
     */
    var media: Media? = null

    /**
     * Factory for the player's components.
     */
    private lateinit var playerComponentFactory: BasePlayerComponentFactory

    private var playerEngineLoadParams: PlayerEngineLoadParams? = null

    /**
     * Current stall type characterisation.
     */
    var stallType: DualMethodStallChecker.StallType? = null

    /**
     * Whether playback started within the main asset rather than within an ad.
     */
    @set:JvmName("assignStartedPlaybackWithinMainAsset")
    var startedPlaybackWithinMainAsset: Boolean = false

    /**
     * [ObservableCap] on the track selector used by the player engine item.
     */
    internal var trackSelectorCap: ObservableCap? = null

    /**
     * A null cap means no maximum bitrate has been recorded.
     */
    internal var currentMaxBitrateCap: Int? = null

    /**
     * Holds the maximum resolution as a pair of ints, and null means no resolution cap is
     * recorded.
     */
    internal var currentMaxResolutionCap: Pair<Int, Int>? = null

    /**
     * Starts at -1 until an audio track bitrate is recorded.
     */
    internal var currentAudioTrackBitrate: Int = -1

    internal var isAdCurrentlyPlaying: Boolean = false

    private var thumbnailManager: ThumbnailManager? = null

    protected var dashManifestPatcher: DashManifestPatcher? = null

    private var manifestDownloadEvent: ManifestDownloadEvent? = null

    var offlineLicense: OfflineLicense? = null

    var asyncAltContentProvider: AsyncAltContentProvider? = null

    internal var debugVideoView: DebugVideoView? = null

    /**
     * Starts at 0 until a resume position is recorded.
     */
    protected var positionResumedOnStartMs: Long = 0L

    private var prefetchBitrateSelector: PrefetchBitrateSelector? = null

    private var tickerChannel: ReceiveChannel<Unit>? = null

    private var wasSleEndEventNotified: Boolean = false

    /**
     * The log message reads sessionOptions, which is lateinit, so calling this before the session
     * options are set throws.
     */
    private fun adIsStalled(advert: StitchedAdvert) {
        CvLog.e(tag) {
            "Ad playback is stalled | Stalled threshold reached: " + sessionOptions.stallThresholdInMilliseconds
        }
        skipAdvert(advert)
    }

    // Only DAI capable transports get an advert provider; CSAI uses its own, otherwise a no-op one.
    private fun addAdvertProvider() {
        // The safe-call chain passes null when the playout response, asset, format or transport is
        // missing. For a transport that is not DAI capable, asyncAltContentProvider and the
        // builder are left unchanged.
        if (isDaiCapableTransport(playoutResponse?.asset?.format?.transport)) {
            asyncAltContentProvider = when {
                // With enableCSAI true, the CSAI provider is built. The also block then hands that
                // same instance to the builder, so the field and the engine builder always share
                // one provider.
                enableCSAI -> createCSAIAdvertProvider()
                else -> NoOpAsyncAdProvider()
            }.also { videoEngineBuilder.setAsyncAltContentProvider(it) }
        }
    }

    /** Binds event subscriptions to the builder. */
    private fun bindEvents(builder: HelioVideoEngineBuilder) {
        // Inside apply the builder is the receiver, so every addEventSubscription call registers
        // on the builder passed in rather than on an already running engine.
        builder.apply {

            // Bandwidth estimates do two things: they are reported to the ad-hoc listeners at
            // verbose priority, and then they are stored as a sample in the network statistics.
            addEventSubscription(EstimatedBandwidthChangedEvent::class.java) {
                fireAdHocListeners(it, true, CvLogPriority.VERBOSE)
                // The byte count and the elapsed milliseconds of the same event are kept together
                // so their ratio stays meaningful, e.g. 500000 bytes over 250 ms is 2000 bytes per
                // ms.
                val bandwidthSample = NetworkStatsInterceptor.BandwidthSample(it.bytes, it.elapsedMs)
                networkStats.addBandwidthSample(bandwidthSample)
                // The listener is read here but its value is not used.
                internalPlaybackEventListener
            }
            // Each of these lines hands the event unchanged to a single handler.
            addEventSubscription(BitrateChangedEvent::class.java) { handleBitrateChanged(it) }
            addEventSubscription(AdaptiveTrackSelectionInfoEvent::class.java) { handleAdaptiveTrackSelectionChangedEvent(it) }
            addEventSubscription(DroppedFramesEvent::class.java) { handleDroppedFrames(it) }
            addEventSubscription(VideoFramesPerSecondChangedEvent::class.java) { handleFrameRateChangedEvent(it) }
            addEventSubscription(BufferingEvent::class.java) { handleBuffering(it) }
            addEventSubscription(TimelineChangedEvent::class.java) { handleTimelineChanged(it) }
            addEventSubscription(ProducerReferenceTimeInitialisedEvent::class.java) { handleProducerReferenceTimeChangedEvent(it) }
            addEventSubscription(PlayStateChangedEvent::class.java) { handlePlayerStateChanged(it) }
            addEventSubscription(PlayerErrorEvent::class.java) { handlePlayerError(it) }
            addEventSubscription(SeekEvent::class.java) { handleSeek(it) }
            addEventSubscription(VideoSizeChangedEvent::class.java) { handleVideoSizeChangedEvent(it) }
            addEventSubscription(VolumeChangedEvent::class.java) { handleVolumeChanged(it) }
            // Track changes are not handled directly: the handling is passed as a lambda that
            // captures the event, so delayEventIfAdStillInProgress decides when
            // handleTracksChanged runs, possibly later than the event arrives.
            addEventSubscription(TracksChangedEvent::class.java) { event ->
                delayEventIfAdStillInProgress { handleTracksChangedEvent(event) }
            }
            addEventSubscription(AudioCapabilitiesChangedEvent::class.java) { handleAudioCapabilitiesChangedEvent(it) }
            // The ad lifecycle events each get their own handler, covering break start, single ad
            // start and completion, break completion, live preroll completion, break exit, missed
            // breaks and insertion failures.
            addEventSubscription(AdBreakStartedEvent::class.java) { handleAdBreakStarted(it) }
            addEventSubscription(AdStartedEvent::class.java) { handleAdStartedEvent(it) }
            addEventSubscription(AdCompleteEvent::class.java) { handleAdCompleteEvent(it) }
            addEventSubscription(AdBreakCompleteEvent::class.java) { handleAdBreakCompleteEvent(it) }
            addEventSubscription(LivePrerollCompleteEvent::class.java) { handleLivePrerollCompleteEvent(it) }
            addEventSubscription(AdBreakExitedEvent::class.java) { handleAdBreakExitedEvent(it) }
            addEventSubscription(AdBreakMissedEvent::class.java) { handleAdBreakMissedEvent(it) }
            addEventSubscription(AdInsertionFailureEvent::class.java) { handleAdInsertionFailureEvent(it) }
            addEventSubscription(LoadErrorEvent::class.java) { handleLoadErrorEvent(it) }
            // WarningEvent is subscribed here for handleWarningEvent and again further down for
            // the ad-hoc listeners.
            addEventSubscription(WarningEvent::class.java) { handleWarningEvent(it) }
            addEventSubscription(PositionDiscontinuityEvent::class.java) { handlePositionDiscontinuityEvent(it) }
            addEventSubscription(ThumbnailDataEvent::class.java) { handleThumbnailDataEvent(it) }
            // These events have no dedicated handler and only reach the ad-hoc listeners; the two
            // signal extraction events pass verbose priority, while the others use the default
            // arguments of fireAdHocListeners.
            addEventSubscription(AdProgressEvent::class.java) { fireAdHocListeners(it) }
            addEventSubscription(PlayStartedEvent::class.java) { fireAdHocListeners(it) }
            addEventSubscription(SignalsExtractionCompletedEvent::class.java) { fireAdHocListeners(it, true, CvLogPriority.VERBOSE) }
            addEventSubscription(SignalsExtractionStartEvent::class.java) { fireAdHocListeners(it, true, CvLogPriority.VERBOSE) }
            addEventSubscription(WarningEvent::class.java) { fireAdHocListeners(it) }
            // Metadata and the manifest events each have their own handler, covering ad data in
            // the manifest, its download, its parse and its minimum update period.
            addEventSubscription(MetaDataEvent::class.java) { handleMetadataEvent(it) }
            addEventSubscription(ManifestAdDataEvent::class.java) { handleManifestAdEvent(it) }
            addEventSubscription(ManifestDownloadEvent::class.java) { handleManifestDownloadEvent(it) }
            addEventSubscription(ManifestParseEvent::class.java) { handleManifestParseEvent(it) }
            addEventSubscription(ManifestMinUpdatePeriodEvent::class.java) { handleManifestMinimumUpdatePeriodEvent(it) }
            // SCTE-35 signals are registered with signalSubscriptionManager by signal class, not
            // as an event subscription on the builder.
            signalSubscriptionManager.addSignalHandlerFunction(Scte35Signal::class.java) { signal -> handleScteSignals(signal) }
            // Speed changes are reported to the ad-hoc listeners before
            // handlePlaybackSpeedChangeEvent runs, so the listeners see the change first.
            addEventSubscription(PlaybackSpeedChangedEvent::class.java) {
                fireAdHocListeners(it, true, CvLogPriority.VERBOSE)
                handlePlaybackSpeedChangeEvent(it)
            }
            // Load error handling events go to onLoadErrorHandlingEvent, separate from the
            // LoadErrorEvent subscription above, which uses handleLoadErrorEvent.
            addEventSubscription(LoadErrorHandlingEvent::class.java) { onLoadErrorHandlingEvent(it) }
        }
    }

    private fun canFetchNextAvailableCdn(): Boolean =
        mediaFactory.hasAvailableCdns() && !startedPlaybackWithinMainAsset

    /**
     * Does nothing when the manager has no licence for the id. An invalid licence throws DrmError
     * before it is broadcast or stored, so a rejected licence never reaches getDrmConfiguration.
     */
    private fun checkOfflineLicenseBeforePlayback(contentId: String) {
        val offlineLicense = offlineLicenseManager.obtain(contentId)

        if (offlineLicense != null) {
            if (!offlineLicense.isValid) {
                // A value of -1 is treated as an unset bound and reported as NOT SPECIFIED instead
                // of being formatted as a date.
                val validFrom = if (offlineLicense.validFromMillis != -1L) offlineLicense.validFromMillis.toStringDateTime() else "NOT SPECIFIED"
                val expiresOn = if (offlineLicense.expiresOnMillis != -1L) offlineLicense.expiresOnMillis.toStringDateTime() else "NOT SPECIFIED"
                val message = "Drm license is not currently valid or it has expired (valid from $validFrom; expires on $expiresOn)"
                CvLog.e(tag) { message }
                throw DrmError(message)
            }

            downloadEventManager.broadcast(DownloadEvent.InitialiseOfflineLicenseForPlaybackEvent(offlineLicense))

            // Stored so the Widevine branch of getDrmConfiguration can pass its data on, so this
            // check must run before that configuration is built.
            this.offlineLicense = offlineLicense

            forEachListener {
                it.setForceSoftwareDecoding(isForceSoftwareBackedDrmKeyDecoding())
            }
        }
    }

    /**
     * Chooses the available track whose bitrate is closest to the target, not the lowest. For
     * example, tracks of 1M, 3M and 6M with a target of 2.5M give 3M. It switches only when the
     * current track is heavier, so with 6M playing it selects 3M.
     */
    private fun clearBuffer(targetBitrate: Int) {
        player?.let { player ->
            val lowestQualityTrack = player.trackProvider.availableVideoTracks.minByOrNull { abs(targetBitrate - it.bitrate) }

            if (lowestQualityTrack != null) {
                player.trackProvider.currentVideoTrack?.let { currentVideoTrack ->
                    if (currentVideoTrack.bitrate > lowestQualityTrack.bitrate) {
                        player.selectTrack(lowestQualityTrack)

                        // After 50 ms the override is cleared on whatever player exists then. If
                        // the player has been released by that point, the null-safe call does
                        // nothing.
                        mainHandler.postDelayed({
                            this@PlayerEngineItemImpl.player?.clearTrack(C.TRACK_TYPE_VIDEO)
                        }, 50L)
                    }
                }
            }
        }
    }

    private fun configurePerMinQualityCap(
        trackSelectionBuilder: DefaultTrackSelector.Parameters.Builder,
        videoQualityCap: VideoQualityCap
    ): DefaultTrackSelector.Parameters.Builder =
        with (trackSelectionBuilder) {
            // Both minimums are reset first, so a cap from an earlier call does not linger when
            // the new cap is None or DRM-based.
            setMinVideoBitrate(0)
            setMinVideoSize(0, 0)

            when (videoQualityCap) {
                VideoQualityCap.None,
                is VideoQualityCap.DrmCapabilityVideoQualityCap -> { }

                is VideoQualityCap.MaxResolutionCap -> {
                    // Raises the minimum size to one pixel above the cap. A null width becomes 0,
                    // so a cap of null by 720 gives a minimum of 0 by 721.
                    setMinVideoSize(videoQualityCap.widthPixels?.plus(1) ?: 0, videoQualityCap.heightPixels + 1)

                    videoDebugEventProvider.onMinVideoResolutionCapChanged(
                        videoQualityCap.widthPixels, videoQualityCap.heightPixels
                    )
                }

                is VideoQualityCap.MaxBitrateCap -> {
                    // A MaxBitrateCap of 3,000,000 sets the minimum bitrate to 3,000,001.
                    setMinVideoBitrate(videoQualityCap.maxVariantBps + 1)

                    videoDebugEventProvider.onMinVideoBitrateCapChanged(videoQualityCap.maxVariantBps)
                }
            }

            this
        }

    private fun createHelioVideoViewProvider(): HelioVideoViewProvider {
        val isDrmProtected = isLicenseProtected()
        val animationEnabled = sessionOptions.requestPlayerAnimation
        // Hardware acceleration is requested only for live assets, and then only if the device
        // check in Hacks or the high-end hardware capability agrees. VOD always gets false.
        val isHardwareAccelerated = if (PlaybackType.isLive(playoutResponse?.assetType)) {
            Hacks.isAmazonFireTVDevice(videoPlayerView.context) || capabilities.hardware.isHardwareHighEnd()
        } else false

        return videoPlayerView.createHelioVideoViewProvider(isDrmProtected, animationEnabled, isHardwareAccelerated)
    }

    private fun createMedia(response: PlayoutResponse, loadParams: PlayerEngineLoadParams) {
        // A prefetched item takes priority, and it is the only path that creates a
        // PrefetchBitrateSelector. Otherwise media is built from the response with the caller's
        // URL transformer.
        media = (loadParams.prefetchedItem as PrefetchedItemImpl?)
            ?.let {
                CvLog.d(tag) { "Creating media from prefetched item" }
                prefetchBitrateSelector = kodein.direct.instance<PrefetchBitrateSelector>()

                mediaFactory.fromPrefetchCache(playerComponentFactory, response, it.contentUrl)
            }
            ?: run {
                CvLog.d(tag) { "Creating media from playout response" }

                mediaFactory.fromPlayoutResponse(playerComponentFactory, response, loadParams.urlTransformer)
            }

        // The stream URL serves as the licence lookup id, and only for offline media.
        if (media is OfflineMedia) checkOfflineLicenseBeforePlayback(response.session.streamUrl)
    }

    private fun currentAudioTrackMetaData() =
        PlayerEngineTrackUtils.getAudioTrackMetaData(player, capabilities)

    private fun currentTextTrackMetaData() =
        PlayerEngineTrackUtils.getTextTrackMetaData(player, sessionOptions.preferredSubtitleFormatType)

    /**
     * The callback is delayed once, by one tick interval, and only if an ad is playing when the
     * coroutine starts. It then runs whether or not the ad has ended.
     */
    private fun delayEventIfAdStillInProgress(c: () -> Unit) =
        mainThreadCoroutineScope.launch {
            if (isAdCurrentlyPlaying) {
                delay(sessionOptions.tickIntervalFrequency)
            }

            c()
        }

    /**
     * Determine the buffering strategy to use: 0 for live buffering, 1 for VOD buffering. If not explicitly set via
     * [SessionOptions], the asset type of the current playout decides it.
     *
     * Callers can override this behaviour by explicitly setting a [BufferingStrategy] in the [SessionOptions].
     */
    private fun getBufferingStrategy(options: SessionOptions): Int =
        with (options.bufferingStrategy) {
            when (this) {
                BufferingStrategy.Live -> 0
                BufferingStrategy.Vod -> 1
                // With no explicit strategy, the asset type of the stored playout response
                // decides.
                null -> when (PlaybackType.isLive(playoutResponse?.assetType)) {
                    true -> 0
                    false -> 1
                }
            }
        }

    private fun getDrmConfiguration(drmType: DrmType): DrmConfig =
        with(playoutResponse?.protection) {
            val licenceAcquisitionUrl = this?.licenceAcquisitionUrl ?: ""

            when (drmType) {
                DrmType.PlayReady -> DrmConfig(
                    keySystem = KeySystem.PlayReady,
                    licenceAcquisitionUrlOverride = licenceAcquisitionUrl,
                    extraHeaders = kodein.direct.instance<String>("DRM_DEVICE_ID").takeIf { it.isNotEmpty() }?.let {
                        hashMapOf<String, String>().apply {
                            this["PRCustomData"] = "01$it"
                        }
                    } ?: hashMapOf(),
                )

                // Carries the stored offline licence data, if any, and the same software-decoding
                // decision that checkOfflineLicenseBeforePlayback pushed to listeners.
                DrmType.Widevine -> DrmConfig(
                    keySystem = KeySystem.Widevine,
                    licenceAcquisitionUrlOverride = licenceAcquisitionUrl,
                    offlineLicense = offlineLicense?.keySetID,
                    forceSoftwareBackedDecoding = isForceSoftwareBackedDrmKeyDecoding()
                )

                else -> throw NotImplementedError()
            }
        }

    private fun getPresentationTimeInSeconds(time: HelioEventTime): BigDecimal {
        val secondsValue = time.toPresentationTimeInMillis().toDouble(DurationUnit.SECONDS)
        val bd = BigDecimal(secondsValue)
        // Rounds up to two decimals. For example, 1.2341 seconds becomes 1.24.
        return bd.setScale(2, RoundingMode.CEILING)
    }

    /**
     * Listeners get onAdBreakComplete only when the break id maps to known data. The post-ad seek
     * handling runs either way and receives null when no data is mapped.
     */
    private fun handleAdBreakCompleteEvent(event: AdBreakCompleteEvent) {
        isAdCurrentlyPlaying = false

        fireAdHocListeners(event)
        reportTrackChangedEvent()

        val adBreakData = obtainMappedAdBreak(event.adBreakId)

        adBreakData?.let { data -> forEachListener { it.onPeiAdBreakEnded(data) } }
        adBreakData?.let { handleSeekAfterAdBreak(it) }
    }

    private fun handleAdBreakExitedEvent(event: AdBreakExitedEvent) {
        isAdCurrentlyPlaying = false

        fireAdHocListeners(event)
        // Fires the break-specific exited callback first, then reuses the completion path with a
        // synthesized event. Ad-hoc listeners therefore see both the exited event and a complete
        // event.
        handleMissedOrExitedAdBreak(event.adBreakId) { e, cdi, _ -> e.onPeiAdBreakEnded(cdi) }
        handleAdBreakCompleteEvent(AdBreakCompleteEvent(event.adBreakId))
    }

    private fun handleAdBreakMissedEvent(event: AdBreakMissedEvent) {
        isAdCurrentlyPlaying = false

        fireAdHocListeners(event)
        // Same pattern as the exited case: the missed callback fires first, followed by the full
        // completion handling.
        handleMissedOrExitedAdBreak(event.adBreakId) { _, _, _ -> } // the listener has no missed-break callback
        handleAdBreakCompleteEvent(AdBreakCompleteEvent(event.adBreakId))
    }

    private fun handleAdBreakStarted(event: AdBreakStartedEvent) {
        // The coroutine suspends, without blocking the calling thread, until the mutex is free,
        // so this check runs after any other holder of lastKnownPlayheadMutex has finished.
        mainThreadCoroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            lastKnownPlayheadMutex.withLock {
                // An ad break start that arrives while a seek moves the playhead backwards is
                // dropped, so seeking back over a break does not start it again.
                val seekingBackwards =
                    stateHistory.isSeekingBackwards(lastKnownPlayhead, seekController.seekingToInMillis)

                if (seekingBackwards) {
                    CvLog.w(tag = tag) { "Ignoring ad break start while seeking backwards" }
                } else {
                    // Only VOD skips breaks that are already watched; for live assets a break
                    // start passes this check every time.
                    if (PlaybackType.isVod(playoutResponse?.assetType) && csaiAdBreakManager.obtainMappedAdBreak(event.adBreakId).isWatched()) {
                        CvLog.w(tag = tag) { "Ignoring ad break start, ad break already watched" }
                    } else {
                        // The flag is set before any listener is told about the break.
                        isAdCurrentlyPlaying = true
                        fireAdHocListeners(event)
                        // Listeners are told only when the id maps to a known ad break; an
                        // unknown id sends no callback, although the flag is already set.
                        obtainMappedAdBreak(event.adBreakId)?.let { adBreak ->
                            forEachListener { it.onPeiAdBreakStarted(adBreak) }
                        }
                    }
                }
            }
        }
    }

    private fun handleAdInsertionFailureEvent(event: AdInsertionFailureEvent) {
        fireAdHocListeners(event, logLevel = CvLogPriority.ERROR)
        // An unknown adBreakId means listeners get no failure callback, but the ad hoc
        // listeners have already fired.
        csaiAdBreakManager.obtainMappedAdBreak(event.adBreakId)?.let { adBreak ->
            forEachListener { it.onPeiAdError(CommonPlayerError("AdInsertionFailure", event.cause?.message, false, cause = event.cause), null, adBreak) }
        }
    }

    private fun handleAdaptiveTrackSelectionChangedEvent(event: AdaptiveTrackSelectionInfoEvent) {
        // Copies every field of the engine event into the SDK's AdaptiveTrackSelectionInfo and
        // maps the selection reason one value to one value.
        val adaptiveTrackSelectionInfo = AdaptiveTrackSelectionInfo(
            trackType = event.trackType,
            selectedTrackIndex = event.selectedTrackIndex,
            idealTrackIndex = event.idealTrackIndex,
            cappedTrackIndex = event.cappedTrackIndex,
            trackFormatBitrates = event.bitrates,
            blockedTrackIndexes = event.blocklistedTracks,
            allocatableBandwidth = event.allocatableBandwidth,
            allocatedBandwidth = event.allocatedBandwidth,
            bandwidthReason = when (event.selectionReason) {
                AdaptiveTrackSelectionInfoEvent.SelectionReason.Initial -> AdaptiveTrackSelectionReason.Initial
                AdaptiveTrackSelectionInfoEvent.SelectionReason.Adaptive -> AdaptiveTrackSelectionReason.Adaptive
                AdaptiveTrackSelectionInfoEvent.SelectionReason.Other -> AdaptiveTrackSelectionReason.Other
            },
            bufferedDurationMs = event.bufferedDurationMs,
            measuredBandwidth = event.measuredBandwidth,
            bandwidthFraction = event.bandwidthFraction,
            bufHealthTrendBitrateDropPercentage = event.bufHealthTrendBitrateDropPercentage
        )
        forEachListener { it.onAdaptiveTrackSelectionInfoChanged(adaptiveTrackSelectionInfo) }
    }

    private fun handleAudioCapabilitiesChangedEvent(event: AudioCapabilitiesChangedEvent) {
        fireAdHocListeners(event)
        // A change in audio capabilities is reported to listeners as a track change.
        reportTrackChangedEvent()
    }

    private fun handleBitrateChanged(event: BitrateChangedEvent) {
        fireAdHocListeners(event, logLevel = CvLogPriority.VERBOSE)
        // The per-track callbacks fire on every event of that type; other track types skip
        // them but still reach combinedBitrate below.
        when (event.trackType) {
            C.TRACK_TYPE_AUDIO -> forEachListener { it.playbackAudioBitrateChanged(event.bitrate) }
            C.TRACK_TYPE_VIDEO -> forEachListener { it.playbackVideoBitrateChanged(event.bitrate) }
            else -> Unit
        }
        val isBitrateMapChanged = combinedBitrate.checkTrackTypeAndSetBitrate(
            event.trackType,
            event.bitrate
        )
        // onBitrateChanged fires only when checkTrackTypeAndSetBitrate returned true and
        // combinedBitrate reports itself notifiable.
        if (isBitrateMapChanged && combinedBitrate.isNotifiable()) {
            forEachListener { it.playbackBitrateChanged(combinedBitrate.getCombinedValue()) }
        }
    }

    private fun handleBuffering(event: BufferingEvent) {
        fireAdHocListeners(event, false)
        CvLog.d(tag = tag) { "isBuffering: ${event.isBuffering}" }
        CvLog.d(tag = tag) { "playWhenReady: ${event.playWhenReady}" }
        CvLog.d(tag = tag) { "Buffering event: $event" }
        // Calls play only when buffering has ended and playback was requested; a paused player
        // or one that is still buffering is left alone, and a null player makes this a no-op.
        if (!event.isBuffering && event.playWhenReady) {
            player?.play()
        }
    }

    private fun handleCdnSwitching(e: Exception) {
        // UNDISPATCHED starts the coroutine on the calling thread right away, up to its first
        // suspension point.
        mainThreadCoroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // A null result means no CDN is left to try, so an error is raised; otherwise the
            // failover is reported before the media is swapped.
            mediaFactory.getMediaFromAvailableCdn(playerComponentFactory)?.let { (cdn, media) ->
                onStreamOpenFailover(this@PlayerEngineItemImpl.media?.streamUrl.toString(), cdn.name, e)
                maybeFallbackToCSAIWithoutAdBreaks()
                videoEngineBuilder.setHelioLivePrerollSetUpData(null)
                // The media and the manifest patcher are both updated before play() is called.
                this@PlayerEngineItemImpl.media = media
                dashManifestPatcher?.reset(cdn.original)
                play()
            } ?: run {
                notifyError("CDNS", "No more CDNs left to try.", true, e)
            }
        }
    }

    private fun handleDeviceHealthEvent(deviceHealth: DeviceHealth) {
        forEachListener { it.onDeviceHealthEventReceived(deviceHealth) }
    }

    private fun handleDroppedFrames(event: DroppedFramesEvent) {
        forEachListener { it.droppedFrames(event.droppedFrames) }
    }

    private fun handleFrameRateChangedEvent(event: VideoFramesPerSecondChangedEvent) {
        forEachListener { it.playbackFrameRateChanged(event.videoFramesPerSecond) }
    }

    private fun handleLoadErrorEvent(event: LoadErrorEvent) {
        // When the event has no error, an IOException naming the data spec is created, so
        // every load error reaches notifyPlayerWarning with a throwable.
        val exception = event.error ?: IOException("LoadError: " + event.loadEventInfo.dataSpec)
        notifyPlayerWarning(exception)
    }

    private fun handleMainAssetAdStarted(event: AdStartedEvent) {
        csaiAdBreakManager.obtainMappedAdBreak(event.adBreakId)?.run {
            // first() throws NoSuchElementException when the mapped break has no ad whose
            // identifier equals event.adId.
            ads.first { it.identifier == event.adId }.let { ad ->
                forEachListener { it.onPeiAdStarted(ad, this) }
            }
        }
    }

    private fun handleManifestAdEvent(event: ManifestAdDataEvent) {
        forEachListener { it.onManifestAdsReceived(event.ads) }
    }

    private fun handleManifestDownloadEvent(event: ManifestDownloadEvent) {
        // Each new download event overwrites the previous one; this is only a read source for
        // the next parse event.
        this.manifestDownloadEvent = event
    }

    private fun handleManifestMinimumUpdatePeriodEvent(event: ManifestMinUpdatePeriodEvent) {
        forEachListener { it.onManifestMinimumUpdatePeriodReceived(event.minUpdatePeriodMs) }
    }

    private fun handleManifestParseEvent(event: ManifestParseEvent) {
        // For example, a 40 ms parse after a 120 ms download reports 160 ms; with no download
        // event recorded, it reports 40 ms.
        val manifestDownloadTime = manifestDownloadEvent?.durationMs ?: 0L
        val totalManifestDurationMs = event.parseDurationMs + manifestDownloadTime
        forEachListener { it.onManifestLoadDurationReceived(totalManifestDurationMs) }
    }

    private fun handleMetadataEvent(event: MetaDataEvent) {
        // Metadata without a time is ignored completely.
        event.time?.let { time ->
            val metadata = event.metadata
            processEventMessages(time, metadata)
            processNielsenDtvrTags(time, metadata)
            // Event messages and Nielsen tags are always processed, while SLE end markers and
            // SLE binge metadata are alternatives chosen by the session option.
            if (sessionOptions.enableEndOfEventMarkerNotifications) {
                processSleEndEvent(time, metadata)
            } else {
                processSleBingeTimedMetadata(time, metadata)
            }
        }
    }

    private fun handleMissedOrExitedAdBreak(
        adBreakId: String,
        breakNotificationFunction: (PlayerEngineItemListener, AdBreakData, Long) -> Unit
    ) {
        val adBreak = csaiAdBreakManager.handleMissedOrExitedAdBreak(adBreakId)
        // A null from the manager means no trigger rebuild and no listener call, but
        // refreshVideoViewIfNeeded still runs.
        if (adBreak != null) {
            // Rebuild the empty ad break triggers from the remaining ad breaks
            playheadTriggerController.playheadTriggers.removeAll { it is EmptyAdBreakTrigger }
            playheadTriggerController.addAll(
                PlayheadTriggerFactory.getEmptyAdBreakTriggers(
                    isLive = PlaybackType.isLive(playoutResponse?.assetType),
                    eventConsumer = eventConsumer,
                    adBreaks = csaiAdBreakManager.obtainAdBreaks()
                )
            )
            // The position falls back to 0 when there is no player.
            val playbackPosition = player?.playbackPositionMs() ?: 0L
            forEachListener { breakNotificationFunction(it, adBreak, playbackPosition) }
        }
        refreshVideoViewIfNeeded()
    }

    private fun handlePlaybackSpeedChangeEvent(event: PlaybackSpeedChangedEvent) {
        forEachListener { it.onPlaybackSpeedChanged(clock.currentTimeMillis(), event.playbackSpeed) }
    }

    private fun handlePlayerError(event: PlayerErrorEvent) {
        fireAdHocListeners(event, logLevel = CvLogPriority.ERROR)
        CvLog.e(
            tag = tag,
            throwable = event.error.exception
        ) { "Player error" }

        val cause = event.error.exception
        // The specific handler gets the first chance; when it returns true, none of the
        // generic handling below runs.
        val playerErrorHandled = handlePlayerErrorSpecific(event)
        if (playerErrorHandled) {
            CvLog.d(tag = tag) { "Player error handled: ${cause.message}" }
        } else {
            when {
                // Recoverable is checked before fatal, so an exception marked as both is
                // retried, not reported as fatal.
                cause.isRecoverable() -> {
                    mainThreadCoroutineScope.launch {
                        CvLog.i(tag = tag, throwable = cause) { "Retrying playback after a recoverable error" }
                        // The retry runs on the main-thread scope and is told whether the
                        // asset is live.
                        player?.retry(PlaybackType.isLive(playoutResponse?.assetType))
                    }
                }

                cause.isFatal() -> {
                    notifyPlayerFatalError(cause, true)
                }

                else -> {
                    // An error that is neither recoverable nor fatal goes to
                    // tryOtherCdnOrRaiseError.
                    tryOtherCdnOrRaiseError(cause)
                }
            }
        }
    }

    /**
     * The result is false only when the licence URL is null or empty and no offline licence data
     * exists. For example, a null URL with offline data present gives !(true && false), which is
     * true.
     */
    private fun isLicenseProtected(): Boolean {
        return !(playoutResponse?.protection?.licenceAcquisitionUrl.isNullOrEmpty() && (offlineLicense?.keySetID == null))
    }

    /**
     * Acts only on SSAI-modified sessions for non-live assets. With no playout response, any other
     * session type or a live asset, nothing changes.
     */
    private fun maybeFallbackToCSAIWithoutAdBreaks() {
        val resp = playoutResponse ?: return
        if (resp.session !is OVP.Session.SSAIModified) return
        if (PlaybackType.isLive(resp.assetType).not()) {
            enableCSAI = true
            // Clears both managers so that no server-side or client-side breaks from the original
            // response remain.
            ssaiAdBreakManager.clearAdBreaks()
            csaiAdBreakManager.clearAdBreaks()

            val noOpAsyncAdProvider = NoOpAsyncAdProvider()
            videoEngineBuilder.setAsyncAltContentProvider(noOpAsyncAdProvider)
            asyncAltContentProvider = noOpAsyncAdProvider
            // With no start position the resume point defaults to 0 ms.
            val resumePosition = sessionOptions.startPositionInMilliseconds
                ?: 0L
            // The builder expects a position on the stitched timeline, so the main-content start
            // position is converted through the CSAI ad breaks.
            videoEngineBuilder.setResumePositionMs(
                StitchedUtils.convertMainContentToStitchedPositionInMillis(
                    adBreaks = csaiAdBreakManager.obtainAdBreaks(),
                    positionMillis = resumePosition
                )
            )
            // The playhead keeps the unconverted main-content position.
            lastKnownPlayhead = resumePosition
        }
    }

    /**
     * Ad hoc listeners receive every event, even those the mapping below returns early on without
     * reporting.
     */
    private fun handlePlayerStateChanged(playStateChangedEvent: PlayStateChangedEvent) {
        fireAdHocListeners(playStateChangedEvent)

        val newState: PlayerState = when (playStateChangedEvent.newPlaybackState) {
            PlaybackState.IDLE -> {
                when (playStateChangedEvent.previousPlaybackState) {
                    // IDLE reached from IDLE or BUFFERING is not reported, and lastKnownPlayState
                    // keeps its previous value.
                    PlaybackState.IDLE -> {
                        return
                    }
                    PlaybackState.BUFFERING -> {
                        return
                    }
                    // Only leaving READY or ENDED for IDLE counts as STOPPED.
                    PlaybackState.READY -> {
                        PlayerState.STOPPED
                    }
                    PlaybackState.ENDED -> {
                        PlayerState.STOPPED
                    }
                }
            }
            // For the first buffering after a load operation we want to set the PlayerState to
            // "LOADING".
            // For any other buffering we want to set the PlayerState to "REBUFFERING".
            PlaybackState.BUFFERING -> {
                if (isFirstBufferingEvent) {
                    // 1st buffering -> LOADING
                    PlayerState.LOADING
                } else {
                    // Nth buffering -> REBUFFERING
                    PlayerState.REBUFFERING
                }
            }
            PlaybackState.READY -> {
                if (isFirstBufferingEvent) {
                    // 1st buffering on moving from BUFFERING to READY mark that we cleared the 1st
                    // buffering flag.
                    isFirstBufferingEvent = false
                    // Subtitle preference and thumbnail cache warming run once, on the first
                    // READY. BUFFERING, READY, BUFFERING, READY with playWhenReady set yields
                    // LOADING, PLAYING, REBUFFERING, PLAYING.
                    setPreferredSubtitle()
                    warmThumbnailCache()
                }
                // playWhenReady alone decides between PLAYING and PAUSED once the player is ready.
                if (playStateChangedEvent.playWhenReady) PlayerState.PLAYING else PlayerState.PAUSED
            }
            PlaybackState.ENDED -> {
                // A repeated ENDED is dropped, so FINISHED is broadcast once for each entry into
                // ENDED.
                if (playStateChangedEvent.previousPlaybackState == PlaybackState.ENDED) return
                PlayerState.FINISHED
            }
        }
        // The state is stored before listeners run, so a listener that reads lastKnownPlayState
        // sees the new value.
        setLastKnownPlayState(newState)

        forEachListener { it.playbackStateChanged(newState) }
    }

    private fun handleTimelineChanged(timelineChangedEvent: TimelineChangedEvent) {
        fireAdHocListeners(timelineChangedEvent)
        // Every timeline change triggers a recalculation of the seekable range.
        calcSeekableTimeRangeAndReportIfNew()
    }

    /**
     * All three conditions must hold to drop the event, and when it is dropped ad hoc listeners
     * are skipped as well.
     */
    fun handleTracksChangedEvent(tracksChangedEvent: TracksChangedEvent) {
        // Tracks cleared whilst rebuffering after playback has started are ignored.
        if ((stateHistory.contains(PlayerState.PLAYING)) &&
            (stateHistory.lastOrNull() == PlayerState.REBUFFERING) &&
            tracksChangedEvent.tracks.isEmpty()
        ) {
            return
        }
        fireAdHocListeners(tracksChangedEvent)
        reportTrackChangedEvent()
    }

    private fun onLoadErrorHandlingEvent(loadErrorHandlingEvent: LoadErrorHandlingEvent) {
        forEachListener { it.onLoadErrorInfoAvailable(LoadErrorInfo(loadErrorHandlingEvent.error ?: IOException("LoadError"), mapOf("errorCount" to loadErrorHandlingEvent.errorCount))) }
    }

    private fun handleProducerReferenceTimeChangedEvent(event: ProducerReferenceTimeInitialisedEvent) {
        forEachListener { it.baseProducerReferenceTimeInitialised(event.producerReferenceTimeMs) }
    }

    private fun handlePositionDiscontinuityEvent(positionDiscontinuityEvent: PositionDiscontinuityEvent) {
        // Converts the Media3 reason code to a readable name. Any other code is kept numerically,
        // for example 9 becomes "UNKNOWN (9)".
        val reason = when (positionDiscontinuityEvent.reason) {
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> "AUTO_TRANSITION"
            Player.DISCONTINUITY_REASON_SEEK -> "SEEK"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "SEEK_ADJUSTMENT"
            Player.DISCONTINUITY_REASON_SKIP -> "SKIP"
            Player.DISCONTINUITY_REASON_REMOVE -> "REMOVE"
            Player.DISCONTINUITY_REASON_INTERNAL -> "INTERNAL"
            else -> "UNKNOWN (${positionDiscontinuityEvent.reason})"
        }
        forEachListener { it.onPositionDiscontinuity(reason) }
    }

    private fun handleVolumeChanged(volumeChangedEvent: VolumeChangedEvent) {
        fireAdHocListeners(volumeChangedEvent)
        forEachListener { it.onPlayerVolumeChanged(volumeChangedEvent.volume) }
    }

    private fun handleVideoSizeChangedEvent(videoSizeChangedEvent: VideoSizeChangedEvent) {
        fireAdHocListeners(videoSizeChangedEvent)
        // A 0x0 size is ignored, leaving the current aspect ratio in place.
        if (videoSizeChangedEvent.width != 0 || videoSizeChangedEvent.height != 0) {
            // A zero height falls back to a ratio of 1, avoiding division by zero. Otherwise
            // 1440x1080 with a pixel ratio of 4/3 gives 1440 × 1.333 / 1080 ≈ 1.78.
            val videoAspectRatio: Float = if (videoSizeChangedEvent.height == 0) {
                1f
            } else {
                (videoSizeChangedEvent.width * videoSizeChangedEvent.pixelWidthHeightRatio) / videoSizeChangedEvent.height
            }
            videoPlayerView.setContentFrameAspectRatio(videoAspectRatio)
        }
    }

    private fun handleSeek(seekEvent: SeekEvent) {
        // Seek handling runs on the main thread scope while holding lastKnownPlayheadMutex, so it
        // cannot interleave with other code that holds the same lock.
        mainThreadCoroutineScope.launch {
            lastKnownPlayheadMutex.withLock {
                // The controller reports back through callbacks: state adjustments update
                // lastKnownPlayState and are broadcast, non-null diffs go to handleStateChanges,
                // and onSeek also receives the event's old position.
                seekController.handleSeekEvent(
                    seekEvent = seekEvent,
                    stateHistory = stateHistory,
                    lastKnownPlayState = lastKnownPlayState ?: PlayerState.LOADING,
                    adBreaks = obtainAdBreaks(),
                    eventConsumer = eventConsumer,
                    lastKnownPlayheadReset = { lastKnownPlayhead = null },
                    lastKnownPlayStateCallback = { state ->
                        setLastKnownPlayState(state)
                        forEachListener { it.playbackStateChanged(state) }
                    },
                    fireAdhocListenersAction = { fireAdHocListeners(seekEvent) },
                )
            }
        }
    }

    private fun handleSeekAfterAdBreak(adBreakData: AdBreakData) {
        // The controller picks the target position and whether rewinding with CSAI is allowed. The
        // view is refreshed after the seek is issued.
        seekController.handleSeekAfterAdBreak(adBreakData) { position, supportRewindWithCsai ->
            position?.let { seek(it, supportRewindWithCsai) }
        }
        refreshVideoViewIfNeeded()
    }

    private fun handleThumbnailDataEvent(thumbnailDataEvent: ThumbnailDataEvent) {
        // Without a thumbnail configuration the event is dropped, and listeners are not notified.
        sessionOptions.thumbnailConfiguration?.let { conf ->
            // The thumbnail manager is created lazily, on the first thumbnail data received.
            if (thumbnailManager == null) {
                // The manager is told whether the current media is offline.
                thumbnailManager = kodein.direct.instance(arg = ThumbnailManagerImplArgs(conf, media is OfflineMedia))
            }
            thumbnailManager!!.onNewThumbnailData(thumbnailDataEvent)
            forEachListener { it.streamHasValidThumbnails() }
        }
    }

    private fun mainContentIsStalled() {
        CvLog.e(tag) { "Main content is stalled | Stalled threshold reached: ${sessionOptions.stallThresholdInMilliseconds}" }
        // Stalling is reported as fatal with code MCS, with the stall check type appended to the
        // message.
        notifyError(code = "MCS", message = "Playback is stalled in Main Content.".appendStallCheckType(), isFatal = true)
    }

    private fun handleWarningEvent(warningEvent: WarningEvent) {
        notifyPlayerWarning(warningEvent.cause as? Exception ?: Exception(warningEvent.cause))
    }

    private fun notifyPlayerWarning(exception: Exception) {
        CvLog.w(
                tag = tag,
                throwable = exception,
        ) { "Player warning received" }
        val warning = PlayerWarning(
                message = exception.message ?: exception.rootCause(),
                exception
        )
        forEachListener { it.playbackWarning(warning) }
    }

    private fun notifyError(
        code: String,
        message: String,
        isFatal: Boolean,
        throwable: Throwable? = null
    ) {
        // Passes this item as the error source, together with the optional throwable.
        forEachListener { it.playbackError(PlayerError(code, message, isFatal, lastKnownPosition = lastKnownPlayhead, cause = throwable)) }
    }

    private fun isDaiCapableTransport(transport: String?): Boolean {
        // Only HLS, DASH and HSS count as capable. A null or unrecognised transport gives false.
        return when (transport?.toOvpTransport()) {
            OVP.Transport.HLS,
            OVP.Transport.DASH,
            OVP.Transport.HSS -> true
            else -> false
        }
    }

    private fun isForceSoftwareBackedDrmKeyDecoding(): Boolean {
        // An offline licence value of 1 means true and any other value means false. When there is
        // no licence or no value, the decision falls to resolveForceSoftwareBackedDrmKeyDecoding.
        // The helio stand-in's offline licence carries no decoding flag of its own.
        return resolveForceSoftwareBackedDrmKeyDecoding()
    }

    private fun maybeCreateTicker() {
        // A new ticker is built only when none exists yet or the previous one is closed for
        // receiving. Otherwise the existing channel is reused.
        if (tickerChannel?.isClosedForReceive != false) {
            val tickerMode: TickerMode = kodein.direct.instance()

            tickerChannel = kodein.direct.instance(
                    arg =
                    TickerArgs(
                            interval = sessionOptions.tickIntervalFrequency,
                            context = asyncCoroutineScope.coroutineContext,
                            mode = tickerMode
                    )
            )
            CvLog.d(tag) { "maybeCreateTicker | created tickerChannel@${tickerChannel.hashCode()}" }
        }
    }

    private fun normalizeAudioChannels() {
        // Caps audio output at the largest channel count among the available tracks, for example 6
        // when the tracks have 2 and 6 channels. A count of 0 or no tracks leaves the cap
        // unchanged.
        player?.trackProvider?.availableAudioTracks?.maxByOrNull { it.channelCount }?.channelCount?.takeIf { it > 0 }?.let {
            player?.setMaxAudioChannelCount(it)
        }

        // Duration is reported here only for transports that are not DAI-capable. It is read
        // immediately, and is 0 when no player exists.
        if (isDaiCapableTransport(playoutResponse?.asset?.format?.transport).not()) {
            val contentDuration = player?.durationMs ?: 0L
            // The content duration is reported asynchronously from the main thread scope.
            mainThreadCoroutineScope.launch { forEachListener { it.playbackDurationChanged(SeekableTimeRange(contentDuration)) } }
        }
    }

    private fun onStreamOpenFailover(fromCdn: String, toCdn: String, exception: Exception) {
        CvLog.d(tag) { "Stream open failed on $fromCdn, failing over to $toCdn" }
        val error = PlayerError(
            code = PlaybackError.CDN_FAILOVER.code,
            message = exception.message.toString(),
            isFatal = false,
            lastKnownPosition = lastKnownPlayhead,
            cause = exception
        )
        forEachListener { it.playerCdnSwitched(fromCdn, toCdn, error) }
    }

    private fun processEventMessages(timeUs: HelioEventTime, metadata: Metadata) {
        val time = getPresentationTimeInSeconds(timeUs)
        TimedMetadataHandler.convertEventMessageToCommonTimedData(
            time,
            metadata,
        ).forEach { commonTimedData ->
            commonTimedData.takeIf { it.keys.size > 0 }?.let { data ->
                forEachListener { it.onTimedMetaData(data) }
            }
        }
    }

    private fun processNielsenDtvrTags(timeUs: HelioEventTime, metadata: Metadata) {
        val nielsenTag = TimedMetadataHandler.run { metadata.getEntries() }
            .filterIsInstance<PrivFrame>()
            .filter { it.owner.startsWith("www.torvetia.com") }
            .firstOrNull()

        if (nielsenTag != null) {
            val timedMetaData = CommonTimedMetaData()
            timedMetaData.addTag("type", "Id3")
            timedMetaData.addTag(
                "presentationTime",
                getPresentationTimeInSeconds(timeUs).toString(),
            )
            timedMetaData.addTag("messageData", nielsenTag.owner)
            timedMetaData.addTag("text", nielsenTag.owner)
            forEachListener { it.onTimedMetaData(timedMetaData) }
        }
    }

    private fun processSleBingeTimedMetadata(timeUs: HelioEventTime, metadata: Metadata) {
        val presentationTime = getPresentationTimeInSeconds(timeUs)
        val metaData = CommonTimedMetaData()
        for (entry in TimedMetadataHandler.run { metadata.getEntries() }.filterIsInstance<TextInformationFrame>().filter { it.value.contains("binge", ignoreCase = true) }) {
            metaData.addTag("type", "Id3")
            metaData.addTag("messageData", entry.value)
            metaData.addTag("presentationTime", presentationTime.toString())
        }
        val sleBingeTimedMetadata = metaData.takeIf { it.keys.size > 0 }

        if (sleBingeTimedMetadata != null) {
            forEachListener { it.onTimedMetaData(sleBingeTimedMetadata) }
        }
    }

    private fun processSleEndEvent(timeUs: HelioEventTime, metadata: Metadata) {
        if (wasSleEndEventNotified) return

        val textFrame = TimedMetadataHandler.run { metadata.getEntries() }
            .filterIsInstance<TextInformationFrame>()
            .filter { it.value.contains("sleEnd", ignoreCase = true) }
            .firstOrNull()

        if (textFrame != null) {
            val presentationTimeInMillis = timeUs.toPresentationTimeInMillis().inWholeMilliseconds
            val ttmlParser = kodein.di.direct.instance<TTMLParser>("TTML_PARSER_SLE_END")
            ttmlParser.parse(textFrame.value)
                .filterIsInstance<SleEndTTMLEvent>()
                .firstOrNull()
                ?.let { event ->
                    val expiryTime = ttmlParser.parseTime(event.startTime)

                    val endTime = (presentationTimeInMillis + expiryTime
                        - event.offset.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)

                    wasSleEndEventNotified = true
                    forEachListener { it.onEndOfEventMarkerReceived(endTime) }
                }
        }
    }

    private fun reportTrackChangedEvent() {
        if (isAdCurrentlyPlaying) return
        normalizeAudioChannels()
        val audioTrackMetaData = currentAudioTrackMetaData()
        val textTrackMetaData = currentTextTrackMetaData()

        audioTrackMetaData.firstOrNull { audio -> audio.isPlaying }?.apply {
            currentAudioTrackBitrate = bitrate
            if (currentMaxBitrateCap != null) updateVideoQuality(false)
        }

        stuckSubtitleRemover.onTracksChanged(textTrackMetaData.firstOrNull { it.isSelected })
        forEachListener { it.onTracksChanged(audioTrackMetaData, textTrackMetaData) }
    }

    private fun resolveForceSoftwareBackedDrmKeyDecoding() = when (configuration.drmSecurityLevelMode) {
        DrmSecurityLevelMode.FORCE_SW_DECODING -> true
        DrmSecurityLevelMode.USE_MAX_DEVICE_LEVEL -> false
        else -> capabilities.hardware.isHardwareDrmRevoked(DrmType.Widevine)
    }

    private fun selectAudioInternal(trackId: Int) {
        val handlerBlock: (Event?) -> Boolean = handler@{
            if (isAdCurrentlyPlaying) return@handler false
            CvLog.d(tag) { "Selecting audio track $trackId of ${player?.trackProvider?.availableAudioTracks}" }
            with(player?.trackProvider?.availableAudioTracks?.getOrNull(trackId)) {
                if (this != null) {
                    player?.selectTrack(this)
                    player?.setPreferredAudioLanguages(listOf(language))

                    return@handler true
                } else {
                    notifyError(
                        "IPE",
                        "Attempted to select an invalid track with id " + trackId,
                        false,
                    )
                }
            }
            false
        }
        if (isAdCurrentlyPlaying) {
            adHocListeners.add(AdHocHandler(TracksChangedEvent::class, handlerBlock))
        } else {
            handlerBlock.invoke(null)
        }
    }

    private fun setPreferredSubtitle() {
        sessionOptions.preferredSubtitleLang?.let { preferredSubtitleLanguage ->

            preferredSubtitleLanguage.forEach { language ->
                val availableSubs = availableSubtitles().firstOrNull { it.language.isSameLanguage(language) }
                if (availableSubs != null) {
                    setSubtitleAppearance(sessionOptions.subtitleAppearance)
                    player?.setPreferredTextLanguage(availableSubs.language)
                    return
                }
            }

            preferredSubtitleLanguage.firstOrNull()?.let {
                setSubtitleAppearance(sessionOptions.subtitleAppearance)
                player?.setPreferredTextLanguage(it)
                return
            }
        }
        return disableSubtitles()
    }

    /**
     * Set `setSubtitleStyle`, from CaptioningManager if it was provided by user or from the provided [subtitleAppearance] if not.
     */
    private fun setSubtitleStyleFromCaptioningManagerWithFallbacks(subtitleAppearance: SubtitleAppearance) {
        val manager = captioningManager
        if (manager.isEnabled) {
            val userStyle = manager.userStyle.takeIf {
                it.hasForegroundColor() && it.hasBackgroundColor()
            }

            if (userStyle != null) {
                CvLog.d(tag) { "Applying subtitle style from the captioning manager" }
                val compatStyle = CaptionStyleCompat(
                    subtitleAppearance.textColor ?: userStyle.foregroundColor,
                    subtitleAppearance.backgroundColor ?: userStyle.backgroundColor,
                    0,
                    0,
                    0,
                    subtitleAppearance.typeface ?: userStyle.typeface,
                )
                player?.setApplyEmbeddedSubtitleStyle(subtitleAppearance.applyEmbeddedSubtitleStyle)
                player?.setSubtitleAppearance(compatStyle)
            } else {
                setSubtitleStylesFromSubtitleAppearance(subtitleAppearance)
            }
        } else {
            CvLog.d(tag) { "Captioning manager disabled, applying subtitle style from the subtitle appearance" }
            setSubtitleStylesFromSubtitleAppearance(subtitleAppearance)
        }
    }

    /**
     * Set `setSubtitleStyle`, from the provided [subtitleAppearance].
     */
    private fun setSubtitleStyleFromUser(subtitleAppearance: SubtitleAppearance) {
        val clearSubStyle = CaptionStyleCompat(
            subtitleAppearance.textColor ?: Color.WHITE,
            subtitleAppearance.backgroundColor ?: Color.BLACK,
            subtitleAppearance.windowColor ?: Color.TRANSPARENT,
            subtitleAppearance.edgeType,
            subtitleAppearance.edgeColor ?: Color.TRANSPARENT,
            subtitleAppearance.typeface,
        )
        player?.setApplyEmbeddedSubtitleStyle(subtitleAppearance.applyEmbeddedSubtitleStyle)
        player?.setSubtitleAppearance(clearSubStyle, subtitleAppearance.textHeight, 1)
    }

    private fun setSubtitleStylesFromSubtitleAppearance(subtitleAppearance: SubtitleAppearance) {
        val delegateStyle = CaptionStyleCompat(
            subtitleAppearance.textColor ?: Color.WHITE,
            subtitleAppearance.backgroundColor ?: Color.BLACK,
            0,
            0,
            0,
            subtitleAppearance.typeface,
        )
        player?.setApplyEmbeddedSubtitleStyle(subtitleAppearance.applyEmbeddedSubtitleStyle)
        player?.setSubtitleAppearance(delegateStyle, subtitleAppearance.textHeight, 1)
    }

    private fun shouldSetResumePosition(response: PlayoutResponse) =
        response.session is OVP.Session.Original || PlaybackType.isLive(
            response.assetType,
        )

    private fun skipAdvert(ad: StitchedAdvert) {
        val adIdentifier = ad.ad.identifier
        val adBreak = ad.adBreak

        adBreak.ads.forEachIndexed { index, adData ->
            if (adData.identifier == adIdentifier) {
                var breakPosition = 0L
                val breakOffset = adBreak.startTime

                if (index == adBreak.ads.lastIndex) {
                    CvLog.v(tag) { "Skipping the last ad of the break" }
                    forEachListener { it.onPeiAdBreakEnded(adBreak) }
                    breakPosition = adBreak.totalDuration
                } else {
                    CvLog.v(tag) { "Skipping an ad within the break" }
                    adBreak.ads.take(index + 1).forEach { adInBreak ->
                        breakPosition += adInBreak.duration
                    }
                }

                // Seek to the end of the skipped ad
                val seekPosition = breakOffset + breakPosition

                mainThreadCoroutineScope.launch {
                    setLastKnownPlayState(PlayerState.SEEKING)
                    seekController.skipAdSeek(player, seekPosition) {
                        forEachListener { listener -> listener.onPeiAdEnded(adData, adBreak) }
                    }
                    notifyError(
                        "ASC",
                        "Ad skipped due to a stall detection".appendStallCheckType(),
                        false,
                    )
                }
            }
        }
    }

    /**
     * Player view to be inserted in view hierarchy
     */
    override val playerView: View
        get() = videoPlayerView

    /**
     * Spawns a parallel ticker to smooth out the rough edges in the core tick event.
     */
    private fun startTicker() {
        // Must run before the loop, because tickerChannel is lateinit and reading it unset throws.
        maybeCreateTicker()
        asyncCoroutineScope.launch {
            // Calls runTicker once per received tick until the channel is closed.
            for (tick in tickerChannel!!) {
                runTicker()
            }
        }
    }

    /**
     * Convert [NetworkStatsInterceptor.BandwidthSample] list into a list of [BandwidthSample].
     */
    private fun List<NetworkStatsInterceptor.BandwidthSample>.toExoBandwidthSamples():
        List<BandwidthSample> {
        // Pre-sized to the source list and filled field by field with bytes transferred and
        // elapsed time.
        val exoSamples = ArrayList<BandwidthSample>(size)
        for (sample in this) {
            exoSamples.add(BandwidthSample(sample.bytesTransferred, sample.elapsedMs))
        }
        return exoSamples
    }

    /**
     * Converts the event's playback position into a presentation time within the seekable range,
     * offset back by 60 seconds.
     */
    private fun HelioEventTime.toPresentationTimeInMillis(): Duration {
        // Example: position 5000 ms and range start 100000 ms give 5000 + 100000 - 60000 = 45000
        // ms.
        val presentationTime =
            this.currentPlaybackPositionMs +
                currentSeekableTimeRange.start - 60000L
        return presentationTime.toDuration(DurationUnit.MILLISECONDS)
    }

    /**
     * Try fetching from the next available CDN if possible
     * Otherwise, post error to app
     */
    private fun tryOtherCdnOrRaiseError(exception: Exception) {
        if (canFetchNextAvailableCdn()) {
            handleCdnSwitching(exception)
        } else {
            // The second argument is true when playback has already reached the playing state or
            // no CDNs remain.
            notifyPlayerFatalError(
                exception,
                stateHistory.hasEnteredPlayingState() || !mediaFactory.hasAvailableCdns()
            )
        }
    }

    private fun updateVideoQuality(shouldClearBuffer: Boolean) {
        // Audio bitrate is taken out of the total cap, e.g. 5000000 - 128000 = 4872000 for video;
        // with no cap this stays null.
        val maxAllowedVideoBitrate = currentMaxBitrateCap?.let { maxVideoBitrate ->
            maxVideoBitrate - currentAudioTrackBitrate
        }

        CvLog.i(tag) {
            "Max video bitrate: $maxAllowedVideoBitrate, max video resolution: $currentMaxResolutionCap"
        }

        videoQualitySelector.setMaximumVideoQuality(
            maxAllowedVideoBitrate,
            currentMaxResolutionCap
        )
        // Debug events fire only for caps that are actually set.
        currentMaxBitrateCap?.let {
            videoDebugEventProvider.onMaxVideoBitrateCapChanged(maxAllowedVideoBitrate, it)
        }
        currentMaxResolutionCap?.let {
            videoDebugEventProvider.onMaxVideoResolutionCapChanged(it.first, it.second)
        }
        // The buffer is cleared only when asked and when a bitrate cap exists.
        if (shouldClearBuffer) {
            maxAllowedVideoBitrate?.let { newAllowedBitrate ->
                clearBuffer(newAllowedBitrate)
            }
        }
    }

    /**
     * Initiate warming thumbnail cache currently set by [SessionOptions.ThumbnailConfiguration]
     */
    private fun warmThumbnailCache() {
        // Returns without notifying anyone when there is no thumbnail configuration, no engine, no
        // manager or no thumbnail data.
        val thumbConfig = sessionOptions.thumbnailConfiguration ?: return
        val player = player ?: return
        val thumbnailManager = thumbnailManager ?: return

        if (thumbnailManager.getThumbnailData().isEmpty()) return

        // The started callback fires before the async work, and the warmed callback only when
        // warmCache is set, posted back to the main scope.
        // (the listener has no warming-started callback)
        asyncCoroutineScope.launch {

            // the playback position has to be read on the main thread
            val playbackPositionMs = withContext(mainThreadCoroutineScope.coroutineContext) {
                player.getCurrentPositionMs()
            }
            thumbnailManager.warmCache(playbackPositionMs)

            if (thumbConfig.warmCache) {
                mainThreadCoroutineScope.launch {
                    forEachListener { it.thumbnailCacheIsWarm() }
                }
            }
        }
    }

    override fun addListener(listener: PlayerEngineItemListener) {
        // A listener that is already registered is ignored, so it receives each event once.
        if (eventConsumer.contains(listener)) {
            return
        }
        eventConsumer += listener
    }

    protected open fun handleAdCompleteEvent(adCompleteEvent: AdCompleteEvent) {
        fireAdHocListeners(adCompleteEvent)
        // An unknown ad break id does nothing; first() throws NoSuchElementException if no ad in
        // the break matches the event's ad id.
        obtainMappedAdBreak(adCompleteEvent.adBreakId)?.apply {
            configuration.adBreakPolicyConfiguration
            val currentAd = ads.first { ad ->
                ad.identifier == adCompleteEvent.adId
            }

            forEachListener { it.onPeiAdEnded(currentAd, this@apply) }
        }
    }

    protected fun fireAdHocListeners(event: Event, logEvent: Boolean = true, logLevel: CvLogPriority = CvLogPriority.DEBUG) {
        if (logEvent) {
            CvLog.println(logLevel, tag) { "Ad-hoc event: $event" }
        }
        // filter builds a new list, so removing handlers during forEach does not disturb the
        // iteration; a subclass event never matches a handler registered for its parent class.
        adHocListeners.filter { handler ->
            event::class == handler.eventClass
        }.forEach { handler ->
            val shouldBeRemoved = handler.listener(event)
            if (shouldBeRemoved) {
                adHocListeners.remove(handler)
            }
        }
    }

    protected fun String.appendStallCheckType(): String {
        // Maps each stall kind to the text appended to error messages.
        val stallTypeSuffix = when (stallType) {
            DualMethodStallChecker.StallType.POSITION_STUCK -> " - Playback Position Stuck"
            DualMethodStallChecker.StallType.POSITION_STUCK_FASTER_TIMER_THAN_FPS -> " - Playback Position Stuck Faster Than FPS"
            DualMethodStallChecker.StallType.ZERO_FPS -> " - 0 FPS"
            null -> null
        }
        // Example: "Stall" with ZERO_FPS becomes "Stall - 0 FPS".
        return stallTypeSuffix?.let { this + it } ?: this
    }

    override fun clear() {
        disposeView()
    }

    override fun disableSubtitles() {
        // Clears the preferred language first, then clears the engine text track found at the
        // selected track's id used as an index (an out-of-range id clears nothing), then turns
        // text off (enableSubtitles turns it on again).
        player?.setPreferredTextLanguage(null)
        availableSubtitles().firstOrNull { it.isSelected }?.let { selectedTrack ->
            player?.trackProvider?.availableTextTracks?.getOrNull(selectedTrack.id)?.let { textTrack ->
                player?.clearTrack(C.TRACK_TYPE_TEXT)
            }
        }
        player?.disableSubtitles()
    }

    override fun disposeView() {
        // Returns immediately once released; if the engine was never set, the flag stays false and
        // a later call repeats these steps.
        if (isPlayerReleased) return
        CvLog.d(tag) { "${this::class.java.simpleName}-${hashCode()} disposeView()" }
        // Playback is stopped and views are detached before the engine is released.
        stop()
        unregisterToFullScreenEvent()
        hideDebugVideoView()
        player?.let { player ->
            isPlayerReleased = true
            player.release()
        }
    }

    override fun enableSubtitles(subtitleAppearance: SubtitleAppearance?) {
        // Appearance is applied before the engine's subtitles are re-enabled.
        setSubtitleAppearance(subtitleAppearance)
        player?.disableSubtitles(false)
    }

    /**
     * Returns a list of [TextTrackMetaData] for the current playback.
     *
     * @return A list of available [TextTrackMetaData]s.
     */
    override fun availableSubtitles() =
        currentTextTrackMetaData().filterNot { it.forced }
            .map { TextTrackMetaData(it.id, it.name, it.language, it.label, it.isSelected) }

    /**
     * Stores everything play needs later. enableCSAI is set here, and obtainAdBreaks reads it to
     * choose between the CSAI and SSAI ad break managers.
     */
    override fun loadParams(
        params: PlayoutResponse,
        adBreakData: List<AdBreakData>,
        networkAuthentications: List<Pair<String, String>>?,
        enableCSAI: Boolean,
        prefetchedItem: PrefetchedItem?,
        urlTransformer: (String, String?) -> String
    ) {
        playoutResponse = params
        stuckSubtitleRemover.onLoadParams(params)

        this.enableCSAI = enableCSAI
        setUpAdBreaksAndTriggers(adBreakData, params.assetType)
        playerEngineLoadParams = PlayerEngineLoadParams(
            prefetchedItem,
            urlTransformer
        )
    }

    override fun nextSeekQueueItem(): Pair<Long, Boolean>? {
        return seekController.nextSeekQueueItem()
    }

    override fun moveSubtitleVertically(verticalOffset: Int) {
        player?.setSubtitleVerticalOffset(verticalOffset / 100f)
    }

    override fun mute(muted: Boolean) {
        // Muting sets volume to 0 and unmuting restores full volume 1, so any earlier volume level
        // is not kept.
        val volume = if (muted) 0.0F else 1.0F
        player?.setVolume(volume)
    }

    /**
     * Sampling stops before the view is hidden. The reference is then cleared, so a second call
     * does nothing.
     */
    open fun hideDebugVideoView() {
        debugVideoView?.let {
            it.stopSampling()
            it.visibility = View.GONE
        }
        debugVideoView = null
    }

    /**
     * Wraps the exception in UnknownException inside a PlayerErrorEvent. A forced error then takes
     * the same handlePlayerError path as a real engine error.
     */
    override fun inducePlaybackError(error: Exception) {
        handlePlayerError(PlayerErrorEvent(PlayerErrorEvent.ErrorInfo(error)))
    }

    /**
     * Returns true when the stall checker reports a stall type and records that type in stallType.
     * With no player, 0 rendered frames is passed to the checker.
     */
    protected suspend fun isPlayerStalled(stuckTime: Long): Boolean {
        val helioStallChecker = stallChecker
        // The rendered frame count has to be read on the main thread
        val bufferedData = withContext(mainThreadCoroutineScope.coroutineContext) { player?.renderedFramesCount() ?: 0L }
        stallType = helioStallChecker.checkIfStalled(stuckTime, bufferedData)
        return stallType != null
    }

    override fun isSupported(): Boolean = super.isSupported()

    /**
     * This override and the DataCollector callbacks below pass their arguments to the base
     * implementation unchanged.
     */
    override fun onTrackBitrateChanged(
        fromTrackId: Int,
        toTrackId: Int
    ) {
        super.onTrackBitrateChanged(
            fromTrackId,
            toTrackId
        )
    }

    override fun onAllocationChanged(
        allocatedKbps: Int,
        allocatedSeconds: Int,
        maximumSeconds: Int,
        renderers: Int,
        _renderers: Int
    ) {
        super.onAllocationChanged(
            allocatedKbps,
            allocatedSeconds,
            maximumSeconds,
            renderers,
            _renderers
        )
    }

    override fun onMemoryLimiterChanged(
        active: Boolean,
        limitKbps: Long,
        minimumAllocationKbps: Long
    ) {
        super.onMemoryLimiterChanged(
            active,
            limitKbps,
            minimumAllocationKbps
        )
    }

    override fun onBufferHealthChanged(
        bufferForPlaybackMs: Long,
        _bufferForPlaybackMs: Long,
        bufferConfig: Long
    ) {
        super.onBufferHealthChanged(
            bufferForPlaybackMs,
            _bufferForPlaybackMs,
            bufferConfig
        )
    }

    override fun onEstimatedBandwidthChanged(estimatedBandwidthKbps: Long) {
        super.onEstimatedBandwidthChanged(estimatedBandwidthKbps)
    }

    override fun onVideoFramesDroppedChanged(framesDropped: Int) {
        super.onVideoFramesDroppedChanged(framesDropped)
    }

    override fun onVideoFramesPerSecondChanged(videoFramesPerSecond: Float) {
        super.onVideoFramesPerSecondChanged(videoFramesPerSecond)
    }

    override fun onMinVideoBitrateCapChanged(capKbps: Int?) {
        super.onMinVideoBitrateCapChanged(capKbps)
    }

    override fun onMaxVideoBitrateCapChanged(
        capKbps: Int?,
        mediaItemIndex: Int?
    ) {
        super.onMaxVideoBitrateCapChanged(
            capKbps,
            mediaItemIndex
        )
    }

    override fun onMinVideoResolutionCapChanged(
        capHeight: Int?,
        mediaItemIndex: Int
    ) {
        super.onMinVideoResolutionCapChanged(
            capHeight,
            mediaItemIndex
        )
    }

    override fun onMaxVideoResolutionCapChanged(
        capHeight: Int?,
        mediaItemIndex: Int
    ) {
        super.onMaxVideoResolutionCapChanged(
            capHeight,
            mediaItemIndex
        )
    }

    override fun onTrackSelectionChanged(
        totalSize: Int,
        totalBitrate: String?,
        bufferLength: String?,
        hasBufferExpired: Boolean,
        trackSelection: Map<*, *>
    ) {
        super.onTrackSelectionChanged(
            totalSize,
            totalBitrate,
            bufferLength,
            hasBufferExpired,
            trackSelection
        )
    }

    override fun onPlaybackSpeedChanged(currentPlaybackSpeed: Float) {
        super.onPlaybackSpeedChanged(currentPlaybackSpeed)
    }

    override fun onSurfaceSizeChanged(
        surfaceSizeWidth: Int,
        surfaceSizeHeight: Int
    ) {
        super.onSurfaceSizeChanged(
            surfaceSizeWidth,
            surfaceSizeHeight
        )
    }

    override fun onVideoDurationChanged(videoDuration: Long) {
        super.onVideoDurationChanged(videoDuration)
    }

    override fun onVideoSizeChanged(
        height: Int,
        width: Int,
        pixelWidthHeightRatio: Float
    ) {
        super.onVideoSizeChanged(
            height,
            width,
            pixelWidthHeightRatio
        )
    }

    override fun onPlayerStateChanged(playerState: PlayerState) {
        super.onPlayerStateChanged(playerState)
    }

    /**
     * The coroutine suspends, without blocking the calling thread, until the playhead mutex is free,
     * so the playhead check cannot interleave with other holders of that lock. If state history
     * shows a backwards seek from the last playhead to the seek target, the event is dropped. In
     * that case neither the ad hoc listeners nor the main asset handling see it.
     */
    protected open fun handleAdStartedEvent(event: AdStartedEvent) {
        mainThreadCoroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            lastKnownPlayheadMutex.withLock {
                val playhead = lastKnownPlayhead
                val stateHistory = stateHistory
                if (stateHistory.isSeekingBackwards(playhead, seekController.seekingToInMillis)) {
                    CvLog.w(tag) { "Ignoring ad started event while seeking backwards" }
                } else {
                    fireAdHocListeners(event)
                    handleMainAssetAdStarted(event)
                }
            }
        }
    }

    /**
     * Logs the failure, then gives every listener a notifier that carries the ad break that could
     * not be created.
     */
    fun handleHelioAdBreakCreationError(adBreakData: AdBreakData, e: Exception) {
        CvLog.e(tag, e) { "Failed to create Helio ad break" }
        forEachListener { listener ->
            listener.onPeiAdError(CommonPlayerError("HelioAdBreakCreationError", e.message, false, cause = e), null, adBreakData)
        }
    }

    /**
     * Same as the break case, but each notifier also carries the failed ad and the exception.
     */
    fun handleHelioAdCreationError(adBreakData: AdBreakData, adData: AdData, e: Exception) {
        CvLog.e(tag, e) { "Failed to create Helio ad" }
        forEachListener { listener ->
            listener.onPeiAdError(CommonPlayerError("HelioAdCreationError", e.message, false, cause = e), adData, adBreakData)
        }
    }

    /**
     * The error is reported as fatal if the exception counts as fatal or if alwaysFatal is passed
     * as true.
     */
    protected fun notifyPlayerFatalError(exception: Exception, alwaysFatal: Boolean = false) {
        val code = HelioErrorCodeMapping.getMappedErrorCodeFromException(exception)

        // For IllegalStateException and IllegalArgumentException, the Java class prefix is removed
        // and the string form of rootCause() is appended. For example,
        // "java.lang.IllegalStateException: decoder lost" becomes "decoder lost" followed by that
        // root cause. The result is then trimmed.
        val errorMessage =
            if (exception is IllegalStateException || exception is IllegalArgumentException) {
                HelioErrorCodeMapping
                    .getErrorMessage(exception)
                    .replace(Regex("java\\.lang\\.Illegal(State|Argument)Exception[:\\s]*"), "")
                    .plus(" ${exception.rootCause()}")
                    .trim()
            } else {
                HelioErrorCodeMapping.getErrorMessage(exception)
            }

        notifyError(
            code,
            errorMessage,
            exception.isFatal() || alwaysFatal,
            exception,
        )
        // Main.immediate pauses right away when already on the main thread, and otherwise posts
        // the pause there. The pause happens after listeners are notified.
        mainThreadCoroutineScope.launch(Dispatchers.Main.immediate) {
            player?.pause()
        }
    }

    override fun onSsaiSessionReleased() {
        isAdCurrentlyPlaying = false
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (asyncAltContentProvider is NoOpAsyncAdProvider) {
            isAdCurrentlyPlaying = true
        }
    }

    /**
     * The ad flag is cleared first, then the track change is reported, then any seek deferred by
     * the break is handled.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (asyncAltContentProvider is NoOpAsyncAdProvider) {
            isAdCurrentlyPlaying = false
            reportTrackChangedEvent()
            handleSeekAfterAdBreak(adBreak)
        }

        configuration.adBreakPolicyConfiguration
    }

    /**
     * Picks the manager according to the enableCSAI value stored by loadParams.
     */
    protected fun obtainAdBreaks(): List<AdBreakData> {
        return if (enableCSAI) {
            csaiAdBreakManager.obtainAdBreaks()
        } else {
            ssaiAdBreakManager.obtainAdBreaks()
        }
    }

    override fun pause() {
        player?.pause()
    }

    override fun play() {
        // Without media nothing is built or started, so play does nothing.
        val media = this.media
        if (media != null) {
            videoPlayerView.apply {
                if (!isPlayerReleased) {
                    player?.let {
                        // The flag is set before release, so a failed release is not retried on
                        // the next play.
                        isPlayerReleased = true
                        it.release()
                    }
                }
                if (sessionOptions.startWithDebugVideoViewVisible) {
                    showDebugVideoView()
                }

                // A new engine replaces the old one on every call, and every setting below is
                // applied to this new instance.
                player = videoEngineBuilder.build(
                    context,
                    media,
                    createHelioVideoViewProvider()
                )

                // The cap is reapplied so a limit set on an earlier engine still holds. If
                // trackSelectorCap is null, nothing is applied.
                trackSelectorCap?.setCap(currentMaxBitrateCap)
                isPlayerReleased = false
                if (sessionOptions.startMuted) {
                    mute(true)
                }

                sessionOptions.preferredAudioLang?.let {
                    player?.setPreferredAudioLanguages(it)
                }

                // Audio language and mute are applied before load, so they are in effect when
                // loading starts. The ticker starts after load.
                player?.load()
                startTicker()
                // The item adds itself to the device collectors, so its own forwarding callbacks
                // receive the samples taken at the configured interval.
                val dataCollectors: List<DataCollector> =
                    DeviceHealthCollector.getDataCollectors(
                        context,
                        configuration.analyticsEventsSamplingMilliseconds
                    ) + this@PlayerEngineItemImpl

                deviceHealthCollector.start(dataCollectors) { health ->
                    handleDeviceHealthEvent(health)
                }
            }
        }
    }

    protected suspend fun playbackTimeChanged() {
        if (isPlayerReleased) return

        // The position is read in the main-thread scope's context; with no player it counts as 0.
        val stitchedPlaybackTimeMs = withContext(mainThreadCoroutineScope.coroutineContext) {
            player?.playbackPositionMs() ?: 0L
        }
        val events = ArrayList<(PlayerEngineItemListener) -> Unit>()
        // Set when the playhead jumped slightly backwards while an ad was playing
        var isSeekingBackwardsDuringAd = false

        lastKnownPlayheadMutex.withLock {
            val adBreaks = if (enableCSAI) {
                csaiAdBreakManager.obtainAdBreaks().filterNonEmpty()
            } else {
                ssaiAdBreakManager.obtainAdBreaks().filterNonEmpty(false)
            }
            // A non-null adStatus on the result means the stitched position lies inside an ad
            // break; both fields are read before the timeline goes back to the pool.
            val timeline = StitchedUtils.convertStitchedToMainContentPositionMillis(
                stitchedTimelinePool.remove(),
                adBreaks,
                stitchedPlaybackTimeMs,
            )
            val adStatus = timeline.adStatus
            val mainContentPlayheadMs = timeline.mainContentPlaybackTimeMS
            stitchedTimelinePool.offer(timeline)

            if (adStatus != null) {
                CvLog.v(tag, message = { "Playback time changed during ad, isAdCurrentlyPlaying=$isAdCurrentlyPlaying" })
                // Ad position updates and ad stall checks happen only once an ad is marked as
                // playing.
                if (isAdCurrentlyPlaying) {
                    if (canCheckPlayerIsStalled() && isPlayerStalled(stitchedPlaybackTimeMs)) {
                        adIsStalled(adStatus)
                    }
                    events.add { listener -> listener.onPeiAdPositionUpdate(adStatus.adPlaybackTimeMS, adStatus.ad.duration, adStatus.ad, adStatus.adBreak) }
                }
                obtainPlaybackTimeEventDuringAd(stitchedPlaybackTimeMs, mainContentPlayheadMs)?.let { events.add(it) }
                notifyCustomTriggersDuringAd(stitchedPlaybackTimeMs)
            } else {
                // Triggers fire for previous..current main-content time only while PLAYING and
                // once a previous playhead is known; the range is empty when the playhead moved
                // backwards.
                if (lastKnownPlayState == PlayerState.PLAYING) {
                    lastKnownMainContentPlayhead?.let { previousPlayhead ->
                        playheadTriggerController.notifyTriggersInPlayheadRange(previousPlayhead..mainContentPlayheadMs)
                        notifyCustomTriggersDuringMainContent(stitchedPlaybackTimeMs, mainContentPlayheadMs)
                    }
                }
                // Stored even when not PLAYING, so the next trigger range starts from here.
                lastKnownMainContentPlayhead = mainContentPlayheadMs

                if (canCheckPlayerIsStalled() && isPlayerStalled(stitchedPlaybackTimeMs)) {
                    // A second conversion, with the extra true argument; only a pre-roll result is
                    // reported as an ad stall.
                    val stalledTimeline = StitchedUtils.convertStitchedToMainContentPositionMillis(
                        stitchedTimelinePool.remove(),
                        adBreaks,
                        stitchedPlaybackTimeMs,
                        true,
                    )
                    stitchedTimelinePool.offer(stalledTimeline)
                    val stalledAdStatus = stalledTimeline.adStatus
                    if (stalledAdStatus != null &&
                        stalledAdStatus.adBreak.positionWithinStream?.type == AdPositionType.PreRoll
                    ) {
                        adIsStalled(stalledAdStatus)
                    } else {
                        mainContentIsStalled()
                    }
                }

                // Positive when the playhead moved backwards, e.g. last 10_000 and now 9_900 gives
                // 100, which is in 1..200; while an ad is flagged and PLAYING, that update's
                // main-content event is dropped.
                val playheadDelta = (lastKnownPlayhead ?: stitchedPlaybackTimeMs) - stitchedPlaybackTimeMs
                isSeekingBackwardsDuringAd = isAdCurrentlyPlaying &&
                    lastKnownPlayState == PlayerState.PLAYING &&
                    playheadDelta in SEEKING_BACKWARDS_DURING_ADBREAK_THRESHOLD_RANGE
                if (!isSeekingBackwardsDuringAd) {
                    events.add(
                        obtainPlaybackTimeEventDuringMainContent(
                            if (lastKnownPlayState == PlayerState.LOADING) {
                                // While LOADING the reported time never falls below the resume
                                // position, e.g. the player reports 0 and the resume is 30_000, so
                                // 30_000 is sent.
                                max(stitchedPlaybackTimeMs, positionResumedOnStartMs)
                            } else {
                                stitchedPlaybackTimeMs
                            },
                            mainContentPlayheadMs,
                        ),
                    )
                } else {
                    CvLog.w(tag, message = { "Ignoring playhead moving backwards by $playheadDelta ms during an ad break" })
                }
            }
        }

        // Events are sent after the mutex is released; each listener receives every event in the
        // order it was built.
        mainThreadCoroutineScope.launch {
            eventConsumer.toList().forEach { listener -> events.forEach { event -> event(listener) } }
        }
        // After a dropped backward step the old high point is kept, so the next delta is measured
        // from it.
        if (!isSeekingBackwardsDuringAd) {
            lastKnownPlayhead = stitchedPlaybackTimeMs
        }
    }

    override fun removeListener(listener: PlayerEngineItemListener) {
        eventConsumer.remove(listener)
    }

    override fun resume() {
        player?.play()
    }

    override fun seek(
        positionMs: Long,
        isUserAction: Boolean,
    ) {
        // The seek controller reports state changes through the callback, which keeps
        // lastKnownPlayState current for playbackTimeChanged.
        seekController.seekWithAdBreaks(
            player = player,
            mainContentPositionInMillis = positionMs,
            exact = isUserAction,
            adBreaks = getAdBreaksForSeek(),
            currentSeekableTimeRange = currentSeekableTimeRange,
            lastKnownPlayStateCallback = { setLastKnownPlayState(it) },
            eventConsumer = eventConsumer,
        )

        CvLog.d(tag, message = { "Seek requested" })
    }

    override fun selectAudio(idx: Int) {
        selectAudioInternal(idx)
    }

    override fun selectSubtitle(idx: Int) {
        // Returns true once a track is selected; it returns false while an ad plays or when the
        // index has no track.
        val trackSelectorHandler: (Event?) -> Boolean = {
            if (isAdCurrentlyPlaying) {
                false
            } else {
                CvLog.d(tag, message = { "Selecting subtitle track $idx" })
                // Attempt to retrieve the CC track from the Helio player
                val track = player?.trackProvider?.availableTextTracks?.getOrNull(idx)
                player
                    ?.let { track }
                    ?.let { textTrack ->
                        player?.selectTrack(textTrack)
                        true
                    } ?: run {
                    notifyError("IPE", "Attempted to select an invalid track with id $idx", false)
                    false
                }
            }
        }

        // During an ad the selection is stored with TracksChangedEvent as its event class instead
        // of being applied now.
        if (isAdCurrentlyPlaying) {
            val handler =
                AdHocHandler(TracksChangedEvent::class, trackSelectorHandler)
            adHocListeners.add(handler)
        } else {
            trackSelectorHandler.invoke(null)
        }
    }

    override fun setMaximumVideoQuality(
        maxBitrate: Int?,
        maxResolution: Pair<Int, Int>?,
        isStageEvent: Boolean,
    ) {
        // The bitrate goes to the player cap at once; both caps are kept for updateVideoQuality.
        trackSelectorCap?.cap = maxBitrate
        currentMaxBitrateCap = maxBitrate
        currentMaxResolutionCap = maxResolution
        updateVideoQuality(isStageEvent)
    }

    override fun setResumePositionAfterManifestAdsSanitised(options: SessionOptions) {
        sessionOptions = options

        // A null start means 0; the seek runs only when the start differs, so repeat calls with
        // the same value do not seek again.
        val nextStart = options.startPositionInMilliseconds ?: 0L
        if (nextStart != positionResumedOnStartMs) {
            player?.seekTo(nextStart, withEvent = true)
            positionResumedOnStartMs = nextStart

            // The backward-jitter delta is then measured from the new start instead of the old
            // playhead.
            lastKnownPlayhead = nextStart
        }
    }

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
            debugVideoView = videoPlayerView.getDebugViewView()
                ?.apply {
                    this.videoDebugEventProvider = this@PlayerEngineItemImpl.videoDebugEventProvider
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
            listener.setForceSoftwareDecoding(isForceSoftwareBackedDrmKeyDecoding())
        }

        with(options) {
            val bitrate = startingBitRate
            // Optional session values override the defaults only when non-null; for example a
            // minimumBufferDuringStreamPlayback of 5000 becomes streamMinimumBufferMs = 5000
            // through copy(), and a null leaves the settings as they are.
            val playerSettings = PlayerSettings(
                //source settings
                with(PlayerSettingOptions) { options.getInitialBufferSetting(playoutResponse.assetType) },
                bufferingStrategy = getBufferingStrategy(options),
                initialBitrate = bitrate,
                adaptiveTrackSelectionBandwidthFraction = adaptiveTrackSelectionBandwidthFraction,
                tunnelingEnabled = capabilities.isTunnelingCapableAndAllowed(),
                enableEac3 = capabilities.isEac3CapableAndAllowed(),
                enable60fps = capabilities.is60fpsAllowed(),
                customHttpClient = kodein.direct.instanceOrNull<OkHttpClient>(),
                stallThresholdMs = stallThresholdInMilliseconds.toLong(),
                bufferMultiplier = bufferMultiplier,
                showEventStreams = !hideEventStreams,
                deriveFromScte35 = deriveAdInfoFromManifest,
                apply4k60fpsOutOfMemoryTracksWorkaround = apply4k60fpsOutOfMemoryTracksWorkaround,
                disableErrorRetryForAdSource = disableAdStallResiliency,
                textTrackFormatType = preferredSubtitleFormatType.toHelioTextTrackFormatType(),
                filterTextTrackUnsupportedLanguages = filterUnsupportedLanguagesTextTracks,
                disableH264DecoderFallback = capabilities.isAudioVideoOptimizationsCapableAndAllowed(),
                disableFullNetworkSpeedCheck = disableFullNetworkSpeedCheck,
                dashManifestPatcher = dashManifestPatcher,
                prefetchBitrateSelector = prefetchBitrateSelector,
                initialLatencySamples = networkStats.latencySamples,
                initialBandwidthSamples = networkStats.bandwidthSamples.toExoBandwidthSamples(),
                videoQualitySelector = videoQualitySelector as? ExoVideoQualitySelector,
                vodPlaybackSpeedConfiguration = with(PlayerSettingOptions) { options.getVodPlaybackSpeedConfiguration() },
                useCachedAllocator = with(PlayerSettingOptions) { options.useCachedAllocator() },
                useDynamicLivePlaybackRate = with(PlayerSettingOptions) { options.useDynamicLivePlaybackRate() },
                usePanicMode = with(PlayerSettingOptions) { options.usePanicMode() },
                requestTimeOutInMilliSeconds = requestTimeOutInMilliSeconds,
                useDynamicBookmark = with(PlayerSettingOptions) { options.useDynamicBookmark() },
                optimiseLiveBitrateSwitches = with(PlayerSettingOptions) { options.optimiseLiveBitrateSwitches() },
                parallelAudioTrackCount = parallelAudioTracks,
                useParallelChunkDownload = with(PlayerSettingOptions) { sessionOptions.useParallelChunkDownload() },
                handleAudioFocus = sessionOptions.handleAudioFocus,
                minVideoQualityCapFactory = { context -> configurePerMinQualityCap(DefaultTrackSelector.Parameters.getDefaults(context).buildUpon(), minVideoQualityCap).build() },
                numberOfMetadataRenderers = with(PlayerSettingOptions) { options.numberOfMetadataRenderers() }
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
                videoEngineBuilder.setAudioTrackFilter(helioAudioTrackFilter)
            }
        }

        // Media is created only after the builder holds its settings, and it uses the stored load
        // params.
        createMedia(playoutResponse, requireNotNull(playerEngineLoadParams))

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
        } else if (playerEngineLoadParams?.prefetchedItem != null) {
            positionResumedOnStartMs = StitchedUtils.convertMainContentToStitchedPositionInMillis(csaiAdBreakManager.obtainAdBreaks(), startPositionMs)
            videoEngineBuilder.setResumePositionMs(positionResumedOnStartMs)
        }
        // The last known playhead always holds the unconverted main-content position, whichever
        // branch ran above.
        lastKnownPlayhead = startPositionMs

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
        tickerChannel?.cancel()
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
    override fun updateSeekQueueAndSeek(seekQueue: List<Pair<Long, Boolean>>) {
        if (lastKnownPlayState == PlayerState.LOADING) return

        seekController.updateSeekQueueAndExecute(seekQueue) { position, exact -> position?.let { seek(it, exact) } }
    }
}
