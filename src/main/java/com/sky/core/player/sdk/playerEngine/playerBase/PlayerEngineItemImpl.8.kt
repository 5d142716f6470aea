/*
 * Base playback item that wraps a Helio video engine behind the SDK's player-engine item contract.
 * It holds the seekable range, the bitrate and resolution caps, and the ad break managers and
 * stall checker taken from Kodein. The player getter guards every engine read: once disposeView
 * has released the engine, reads return null and report an error, so calls written as player?. do
 * nothing. Ad completion events reach the ad-hoc handlers first, and only then are listeners told
 * the ad ended. The subtitle, thumbnail and video-quality helpers all read the engine through that
 * same guarded getter.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.view.View
import androidx.media3.exoplayer.heuristics.upstream.BandwidthSample
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.subscription.AdCompleteEvent
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.HelioEventTime
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.debug.VideoDebugEventProvider
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.DualMethodStallChecker
import com.sky.core.player.sdk.subtitles.SubtitleAppearance
import com.sky.core.player.sdk.thumbnails.ThumbnailManager
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.UrlUtil
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

abstract class PlayerEngineItemImpl internal constructor(
    private val configuration: Configuration,
    private val videoPlayerView: VideoPlayerView,
    coroutineContext: CoroutineContext,
    kodein: DI,
    posterImageType: PosterImageType?
) : AbstractPlayerEngineItem(posterImageType), PlaybackErrorInducer, DataCollector {

    /**
     * Read by appendStallCheckType to pick a suffix; null leaves the message unchanged.
     */
    private var stallType: DualMethodStallChecker.StallType? = null
    /**
     * Supplies the start offset used when event times are turned into presentation times.
     */
    var currentSeekableTimeRange: SeekableTimeRange
    open lateinit var sessionOptions: SessionOptions
    private var videoDebugEventProvider: VideoDebugEventProvider = kodein.direct.instance()
    var debugVideoView: DebugVideoView? = null
    private var thumbnailManager: ThumbnailManager? = null
    private lateinit var tickerChannel: ReceiveChannel<Unit>
    internal var currentMaxBitrateCap: Int? = null
    internal var currentMaxResolutionCap: Pair<Int, Int>? = null
    /**
     * Subtracted from the overall bitrate cap in updateVideoQuality; at 0 the whole cap goes to
     * video.
     */
    internal var currentAudioTrackBitrate: Int = 0
    protected var lastKnownMainContentPlayhead: Long? = null
    var startedPlaybackWithinMainAsset: Boolean = false
    protected var enableCSAI: Boolean = false
    /**
     * Set in disposeView just before the engine is released; once true, the player getter never
     * returns the engine again.
     */
    private var isPlayerReleased: Boolean = false

    internal var positionResumedOnStartMs: Long = 0L

    internal val kodein: DI = kodein

    protected val clock by kodein.instance<Clock>()
    protected val urlUtil by kodein.instance<UrlUtil>()
    protected val stitchedTimelinePool: Queue<StitchedTimelineRequest?> =
        LinkedList()

    protected val tag = this::class.java.simpleName

    protected var playoutResponse: PlayoutResponse? = null

    protected var videoEngineBuilder: HelioVideoEngineBuilder? = null

    protected var player: HelioVideoEngine? = null
        get() = when {
            isPlayerReleased -> {
                IllegalAccessException().let {
                    CvLog.w(tag, it) { "Player was accessed after being released" }
                    notifyError("IPE", "call to player when it was already released", false, it)
                    null
                }
            }
            else -> field
        }

    protected val csaiAdBreakManager by kodein.instance<CSAIAdBreakManager>()
    protected val ssaiAdBreakManager by kodein.instance<SSAIAdBreakManager>()
    protected val cvCueTriggerController by kodein.instance<CvCueTriggerController>()

    protected var asyncAltContentProvider: AsyncAltContentProvider? = null

    protected val stallChecker by kodein.instance<DualMethodStallChecker>()
    protected val stuckSubtitleRemover by kodein.instance<StuckSubtitleRemover>()

    /**
     * Handlers are matched to events by exact class and dropped once their action returns true.
     */
    private val adHocListeners = mutableListOf<AdHocHandler<out Event>>()

    /**
     * Starts at zero and spans the content duration until the range is replaced.
     */
    init {
        // default that will be overridden
        currentSeekableTimeRange = SeekableTimeRange(
            0L,
            getContentDurationMs()
        )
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
        getAsyncCoroutineScope().launch {
            // Calls runTicker once per received tick until the channel is closed.
            for (tick in tickerChannel) {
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
            this.eventPlaybackPositionMs +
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
        forEachListener { it.onThumbnailCacheWarmingStarted() }
        getAsyncCoroutineScope().launch {

            // the playback position has to be read on the main thread
            val playbackPositionMs = withContext(getMainThreadCoroutineScope().coroutineContext) {
                player.getCurrentPositionMs()
            }
            thumbnailManager.warmCache(playbackPositionMs)

            if (thumbConfig.warmCache) {
                getMainThreadCoroutineScope().launch {
                    forEachListener { it.onThumbnailCacheWarmed() }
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

            forEachListener { it.onAdEnded(currentAd, this@apply) }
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
            val shouldBeRemoved = (handler.action as (Event) -> Boolean).invoke(event)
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
        // selected track's id used as an index; an out-of-range id clears nothing.
        player?.setPreferredTextLanguage(null)
        availableSubtitles().firstOrNull { it.isSelected }?.let { selectedTrack ->
            player?.trackProvider?.availableTextTracks?.getOrNull(selectedTrack.id)?.let { textTrack ->
                player?.clearTrack(textTrack)
            }
        }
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
}
