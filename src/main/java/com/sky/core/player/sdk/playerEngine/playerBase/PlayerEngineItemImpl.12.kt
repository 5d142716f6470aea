/*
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
import android.view.ViewGroup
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

/**
 * Declares the shared engine item; the init block calls registerToFullScreenEvent once every
 * property initializer below has run.
 */
@Suppress("LargeClass")
abstract class PlayerEngineItemImpl(
    private val videoPlayerView: VideoPlayerView,
    private val capabilities: Capabilities,
    private val configuration: Configuration,
    private val playbackType: PlaybackType,
    listener: InternalPlaybackEventListener?,
    internal val kodein: DI
) : AbstractPlayerEngineItem(kodein), DataCollector, PlaybackErrorInducer {

    /**
     * Delegated properties like this one are not resolved at construction; each binding is looked
     * up the first time the property is read.
     */
    private val captioningManager: CaptioningManager by kodein.instance()
    private val clock: Clock by kodein.instance()
    private val mediaFactory: MediaFactory by kodein.instance()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val offlineLicenseManager: OfflineLicenseManager by kodein.instance()
    private val downloadEventManager: DownloadEventManager by kodein.instance()
    /**
     * The seek controller is resolved with SeekControllerArgs carrying this item's playbackType,
     * so the container can build it for that type.
     */
    private val seekController: SeekController by kodein.instance(
        arg = SeekControllerArgs(playbackType)
    )
    private val urlUtil: UrlUtil by kodein.instance()

    /**
     * Uses this base class's simple name, not the runtime subclass, so every subclass logs under
     * the same tag.
     */
    override val tag = PlayerEngineItemImpl::class.java.simpleName

    private val playerComponentFactoryCreator: PlayerComponentFactoryCreator = kodein.direct
        .instance<PlayerComponentFactoryCreator>()

    /**
     * Declared before videoDebugEventProvider on purpose: property initializers run in declaration
     * order, and that provider receives this builder as its argument.
     */
    private var videoEngineBuilder: HelioVideoEngineBuilder =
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
    private val stuckSubtitleRemover: StuckSubtitleRemover by kodein.instance(
        arg = {
            (videoPlayerView as ViewGroup).descendants.filterIsInstance<SubtitleView>().firstOrNull()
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
    private val stitchedTimelinePool: Queue<StitchedTimeline> = ConcurrentLinkedQueue<StitchedTimeline>()
        .apply {
            repeat(10) { offer(StitchedTimeline()) }
        }

    private val stallChecker: DualMethodStallChecker by kodein.instance()

    private val ssaiAdBreakManager: SSAIAdBreakManager by kodein.instance()

    /**
     * The function references are bound to this instance, so the manager's calls reach the
     * subclass overrides of obtainMappedAdBreak and setUpAdBreakMappers.
     */
    private val csaiAdBreakManager: CSAIAdBreakManager by kodein.instance(
        arg =
            CSAIAdBreakMapperArgs(
                ::obtainMappedAdBreak,
                ::setUpAdBreakMappers
            )
    )

    private var enableCSAI = true

    private var isFirstBufferingEvent = true


    /**
     * Starts as a range built from 0L, and the main-content playhead starts at 0L rather than
     * null.
     */
    private var currentSeekableTimeRange = SeekableTimeRange(0L)
    private var lastKnownMainContentPlayhead: Long? = 0L

    /**
     * A provider for all device health stats against this engine.
     */
    private val deviceHealthCollector: DeviceHealthCollector by kodein.instance(
        arg = DeviceHealthCollectorArgs(videoDebugEventProvider)
    )

    private val cvCueTriggerController: CvCueTriggerController by kodein.instance()


    /**
     * Starts true, before any player exists for this item.
     */
    private var isPlayerReleased = true

    // to track the usage of adHoc handlers
    data class AdHocHandler(
        val eventClass: KClass<*>,
        val action: (Any?) -> Unit
    )

    /**
     * Resolved eagerly as a list. Each handler's action receives its event as Any?, so the action
     * must cast it to the type named by eventClass.
     */
    val adHocListeners = kodein.direct.instance<List<AdHocHandler>>()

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
     * Fallback provider: it reports AlternateContentStrategy.NONE and always returns an empty
     * SCTE-35 signal list.
     */
    inner class NoOpAsyncAdProvider : AsyncAltContentProvider {
        override val supportedType: AlternateContentStrategy
            get() = AlternateContentStrategy.NONE

        override suspend fun getAltContent(): List<Scte35Signal> {
            return listOf()
        }
    }

    /**
     * Split from notifyCustomTriggersDuringAd because main content also passes its duration.
     */
    protected abstract fun notifyCustomTriggersDuringMainContent(
        playhead: Long,
        duration: Long
    )

    protected abstract fun notifyCustomTriggersDuringAd(playhead: Long)

    /**
     * Returns an action to run later against a listener, instead of notifying listeners directly.
     */
    protected abstract fun obtainPlaybackTimeEventDuringMainContent(
        playhead: Long,
        duration: Long
    ): (InternalPlaybackEventListener) -> Unit

    protected abstract fun obtainPlaybackTimeEventDuringAd(
        playhead: Long,
        duration: Long
    ): (InternalPlaybackEventListener) -> Unit

    /**
     * Called by the CSAI ad-break manager through the reference passed to it, to turn an original
     * ad-break key into mapped break data.
     */
    protected abstract fun obtainMappedAdBreak(originalAdBreakKey: String): AdBreakData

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
     * Collects nothing for debug stats; it always returns null.
     */
    override suspend fun collect(): Any? = null

    companion object
}
