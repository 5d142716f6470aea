/*
 * Holds the per-session state of a player session controller, which implements several listener
 * and delegate interfaces and delegates CvCueProvider to an instance taken from the session's DI
 * container. Most collaborators come from sessionInjector in one of three ways: direct.instance()
 * resolves them eagerly during construction, by lazy resolves them on first access, and by
 * sessionInjector.instance() delegates resolve them through Kodein. The remaining mutable fields
 * track ad breaks, seeking, selected and playing tracks, and retry state for the session.
 */
package com.sky.core.player.sdk.sessionController

import android.app.Activity
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.PlayerErrorChecker
import com.sky.core.player.sdk.liveactions.CdnMetalistService
import com.sky.core.player.sdk.log.VideoStartupTimer
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trackselection.VideoQualityCapAnalyticsManager
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelector
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.internetCheck.InternetConnectivityChecker
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.on

/**
 * The CvCueProvider delegate is resolved once, while the object is being constructed.
 * isCSAIEnabled is a var, so it can change after construction, but isAdInsertionEnabled cannot.
 */
internal class SessionControllerImpl(
    override val sessionPrecursor: SessionPrecursor,
    private var isCSAIEnabled: Boolean,
    override val sessionInjector: DIAware,
    private val isAdInsertionEnabled: Boolean,
) : SessionControllerInternal,
    PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate,
    CvCueProvider by sessionInjector.direct.instance() {

    private var overrideAutoPlay: Boolean? = null

    /**
     * Only customData is copied from the precursor's metadata into this new SessionMetadata.
     */
    private val sessionMetadata = SessionMetadata(sessionPrecursor.sessionMetadata.customData)

    internal companion object {
        // This counter lives in the companion, so every instance shares it, and AtomicInteger
        // keeps concurrent increments from handing out the same number. It starts at 1.
        private val nextSessionControllerSeqNum: AtomicInteger =
            AtomicInteger(1)
    }

    /**
     * The tag appends the vodVariantId, so sessions with different variants log under different
     * tags.
     */
    private val tag = "${Tags.SessionControllerImpl}-${sessionPrecursor.sessionItem.vodVariantId}"

    /**
     * This starts as the precursor's item, but it is a var and may later be replaced.
     */
    private var sessionItem: SessionItem = sessionPrecursor.sessionItem
    /**
     * Reading options or sessionListener before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var options: SessionOptions
    private lateinit var sessionListener: SessionEventListener

    private val configuration: Configuration = sessionInjector.direct.instance()

    internal val threadScope: ThreadScope = sessionInjector.direct.instance()

    /**
     * Every coroutine launched in asyncCoroutineScope is a child of this job, so cancelling the
     * job cancels all of them.
     */
    private val job: CompletableJob = Job()
    private val asyncCoroutineScope: CoroutineScope = CoroutineScope(job + threadScope.asyncContext)

    private val cvCueTriggerController by sessionInjector.instance<CvCueTriggerController>()

    private val clock by sessionInjector.instance<Clock>()
    /**
     * machine and bufferingTimer are not resolved until first use, which keeps their lookup out of
     * construction.
     */
    private val machine by lazy { sessionInjector.direct.instance<Machine<SessionEvent>>() }
    private val bufferingTimer by lazy { sessionInjector.direct.instance<BufferingTimer>() }
    private val bookmarkService by sessionInjector.instance<BookmarkService>()
    private val videoStartupTimer by sessionInjector.instance<VideoStartupTimer>()
    private val internetConnectivityChecker by sessionInjector.instance<InternetConnectivityChecker>()
    private val sessionRetryCache: SessionRetryCache = sessionInjector.direct.instance()
    private val playerErrorChecker by sessionInjector.instance<PlayerErrorChecker>()
    /**
     * The delegate expression runs during initialization and passes asyncCoroutineScope as a
     * factory argument. For that reason this declaration must stay below the scope's declaration,
     * since property initializers run in textual order.
     */
    private val checkMainThreadOrRaiseException by sessionInjector.on(threadScope.asyncContext)
        .instance<CoroutineScope, () -> Unit>(
            arg = asyncCoroutineScope
        )
    private val cdnCapInstructionsService by sessionInjector.instance<CdnCapInstructionsService>()
    private val cdnMetalistService by sessionInjector.instance<CdnMetalistService>()

    private val sessionCapabilities: Capabilities by sessionInjector.instance()

    /**
     * Until it is replaced, events go to the wrapped Null listener.
     */
    internal var sessionEventListenerWrapper: SessionEventListener =
        AutoUpdatingSessionEventListena(SessionEventListener.Null())

    internal val adListeners = mutableListOf<AdListener>()

    private lateinit var adBreaks: List<AdBreakData>
    /**
     * Here null is a separate state from an empty list.
     */
    private var nonEmptyAdBreaks: List<AdBreakData>? = null
    private var livePrerollAdBreaks = emptyList<AdBreakData>()

    private var inAdBreak = false
    private var ssaiReleased = false

    private var selectedTextTrackHasBeenSet = false

    private var seekingTo: Long? = null

    internal var seekStart: Long? = null

    private var lastRetryAttempt = 0L

    private var playerEngineItemOrNull: PlayerEngineItem? = null

    internal var cdnEndPoints: List<CdnEndPoint> = emptyList()

    /**
     * Other code in the module can read this value, but only this class can write it. It starts at
     * 0.
     */
    internal var baseProducerReferenceTimeMs: Long = 0L
        private set
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var currentSeekableTimeRange: SeekableTimeRange
    private val sessionContentManager: SessionContentManager = sessionInjector.direct.instance()

    private val playheadTriggerController by sessionInjector.instance<PlayheadTriggerController>()
    private var playoutResponseBookmarkMs: Long? = null

    private var hasLivePreroll = false

    private val nonLinearAds = mutableListOf<Diagnostic>()

    private val videoQualityCapSelector: VideoQualityCapSelector = sessionInjector.direct.instance()
    private val videoQualityCapAnalyticsManager: VideoQualityCapAnalyticsManager = sessionInjector.direct.instance()
    /**
     * The "activity" tag selects a named binding, and the result may be null.
     */
    private val hostActivity: Activity? by sessionInjector.instance(tag = "activity")

    // View associated with the session
    override val videoView: VideoPlayerView? by sessionInjector.instance()
    private var ovpCapabilities: OVP.Capabilities? = null
    private var selectedAudioTrack: AudioTrackMetaData? = null
    private var playingAudioTrack: AudioTrackMetaData? = null
    private var selectedTextTrack: TextTrackMetaData? = null
    /**
     * This flag starts as false for each session.
     */
    private var handledManifestAdsEvent: Boolean = false
}
