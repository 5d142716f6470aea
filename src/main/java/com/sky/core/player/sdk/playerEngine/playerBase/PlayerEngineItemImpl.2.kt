/*
 * Holds the per-session playback state for a single Helio video engine: the engine, its builder
 * and component factory, the playout response, session options, media, bitrate and resolution
 * caps, ad flags and the release flag. Collaborators such as the ad break managers, stall checker,
 * seek controller and captioning manager are resolved from the Kodein container on first access.
 * addAdvertProvider reads the playout transport and enableCSAI, so it needs videoEngineBuilder and
 * playoutResponse set first. A stalled advert is logged with the session's stall threshold and
 * then skipped, which requires sessionOptions to be initialised.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.os.Handler
import android.os.Looper
import android.view.accessibility.CaptioningManager
import com.comcast.helio.ads.AltContent
import com.comcast.helio.ads.AlternateContentStrategy
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.api.player.BasePlayerComponentFactory
import com.comcast.helio.offline.OfflineLicense
import com.comcast.helio.offline.OfflineLicenseManager
import com.comcast.helio.player.media.Media
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.subscription.ManifestDownloadEvent
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.debug.VideoDebugEventProvider
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.downloads.DownloadEventManager
import com.sky.core.player.sdk.networkStats.NetworkStats
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.DualMethodStallChecker
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.shared.utils.StitchedAdvert
import com.sky.core.player.sdk.thumbnails.ThumbnailManager
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.UrlUtil
import kotlinx.coroutines.channels.ReceiveChannel
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * The constructor's DI container backs every delegated collaborator below, and playbackType stays
 * internal so other classes in the module can read it.
 */
internal abstract class PlayerEngineItemImpl(
    private val videoPlayerView: VideoPlayerView,
    private val capabilities: Capabilities,
    private val configuration: Configuration,
    internal val playbackType: PlaybackType,
    private val kodein: DI,
) : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

    companion object {
        /**
         * IntRange is inclusive at both ends, so 1 and 200 fall inside it while 0 and 201 do not.
         */
        private val SEEKING_BACKWARDS_DURING_ADBREAK_THRESHOLD_RANGE = IntRange(1, 200)
    }

    /**
     * Its getAltContent always returns an empty list and it reports strategy NONE, so the engine
     * still gets a provider that supplies no alternate content. As an inner class, each instance
     * keeps a reference to its enclosing item.
     */
    inner class NoOpAsyncAdProvider : AsyncAltContentProvider {
        override suspend fun getAltContent(): List<AltContent> = emptyList()
        override fun getSupportedType(): AlternateContentStrategy =
            AlternateContentStrategy.NONE
    }

    /**
     * Our [HelioVideoEngine] instance.
     */
    private var player: HelioVideoEngine? = null

    /**
     * The play out response for the current player engine.
     */
    override var playoutResponse: PlayoutResponse? = null

    /**
     * The session options for this player.
     */
    override lateinit var sessionOptions: SessionOptions

    private var isFirstBufferingEvent: Boolean = true

    /**
     * The current media for this player.
     */
    override var media: Media? = null

    /**
     * Factory for the player's components.
     */
    private var playerComponentFactory: BasePlayerComponentFactory? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and
     * addAdvertProvider reads it whenever the transport is DAI capable.
     */
    private lateinit var videoEngineBuilder: HelioVideoEngineBuilder

    private var playerEngineLoadParams: PlayerEngineLoadParams? = null

    /**
     * Current stall type characterisation.
     */
    override var stallType: DualMethodStallChecker.StallType? = null

    /**
     * Kodein's instance() delegate resolves the binding on first read rather than at construction,
     * so a missing binding only fails when the property is first used.
     */
    private val ssaiAdBreakManager: SSAIAdBreakManager by kodein.instance()

    private val csaiAdBreakManager: CSAIAdBreakManager by kodein.instance()

    override var combinedBitrate: CombinedBitrate? = null

    /**
     * Whether playback started within the main asset rather than within an ad.
     */
    override var startedPlaybackWithinMainAsset: Boolean = false

    override var currentSeekableTimeRange: SeekableTimeRange? = null

    /**
     * Records the last known main content playhead position.
     */
    override var lastKnownMainContentPlayhead: Long? = null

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

    /**
     * Main handler to be used by the player engine item.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * javaClass resolves at runtime, so each concrete subclass logs under its own simple name.
     */
    private val tag = javaClass.simpleName

    private val captioningManager: CaptioningManager by kodein.instance()
    private val clock: Clock by kodein.instance()
    private val mediaFactory: MediaFactory by kodein.instance()
    private val offlineLicenseManager: OfflineLicenseManager by kodein.instance()
    private val downloadEventManager: DownloadEventManager by kodein.instance()
    private val seekController: SeekController by kodein.instance()
    private val urlUtil: UrlUtil by kodein.instance()
    private val stuckSubtitleRemover: StuckSubtitleRemover by kodein.instance()
    private val networkStats: NetworkStats by kodein.instance()
    private val videoQualitySelector: MaximumVideoQualitySelector by kodein.instance()
    private val stallChecker: DualMethodStallChecker by kodein.instance()
    private val deviceHealthCollector: DeviceHealthCollector by kodein.instance()
    private val cvCueTriggerController: CvCueTriggerController by kodein.instance()

    private var dashManifestPatcher: DashManifestPatcher? = null
    private var manifestDownloadEvent: ManifestDownloadEvent? = null

    /**
     * Set to true once the player has been released.
     */
    protected var isPlayerReleased: Boolean = false

    override var offlineLicense: OfflineLicense? = null

    override var asyncAltContentProvider: AsyncAltContentProvider? = null

    private var videoDebugEventProvider: VideoDebugEventProvider? = null

    private var debugVideoView: DebugVideoView? = null
    /**
     * Starts at 0 until a resume position is recorded.
     */
    private var positionResumedOnStartMs: Long = 0L
    private var prefetchBitrateSelector: PrefetchBitrateSelector? = null
    private var tickerChannel: ReceiveChannel<Unit>? = null
    private var wasSleEndEventNotified: Boolean = false
    /**
     * Defaults to false, which makes addAdvertProvider choose the no-op provider for DAI-capable
     * transports.
     */
    private var enableCSAI: Boolean = false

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
}
