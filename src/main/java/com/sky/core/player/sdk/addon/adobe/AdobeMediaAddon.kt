/*
 * Reports one player session to Adobe media analytics: its lifecycle, playhead, bitrate and frame
 * data, seeks, buffering, ads, external screens and errors. Player callbacks drive it.
 * initialiseAddon decides whether to track and starts the mobile core. sessionDidStart builds an
 * analytics provider through the nested builder, then creates the heartbeat wrapper and a linear
 * or VOD chapter tracker. Later callbacks forward events to that wrapper and tracker, and most do
 * nothing until sessionDidStart has run. Shared flags for seeking, buffering, ad breaks and play
 * state keep start and end events paired, and only one session end is sent.
 */
package com.sky.core.player.sdk.addon.adobe

import android.app.Application
import android.util.Log

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.ExternalDisplayType
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.adobe.chapters.ChapterList
import com.sky.core.player.sdk.addon.adobe.chapters.ChapterTracker
import com.sky.core.player.sdk.addon.adobe.chapters.LinearChapterTracker
import com.sky.core.player.sdk.addon.adobe.chapters.VodChapterTracker
import com.sky.core.player.sdk.addon.adobe.oneapp.AdobeMediaAnalyticsOneAppProvider

import kotlin.properties.Delegates
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

@Suppress("TooManyFunctions")
class AdobeMediaAddon(
    private val configuration: AdobeMediaConfiguration,
    playerName: String,
    private val proposition: AppConfiguration.Proposition,
    private val di: DIAware
) : Addon, AdListener {

    /**
     * Resolved eagerly through di.direct, so a missing binding fails when the addon is built; the
     * delegated properties below resolve on first use.
     */
    private val mobileCore: MobileCoreInitializer = di.direct.instance()
    private val adobeMediaWrapperFactory: AdobeMediaHeartbeatFactory by di.instance()
    private val dateProvider: DateProvider by di.instance()
    /**
     * Holds session options and user metadata that arrive before the session starts, for use when
     * the provider is built.
     */
    private val analyticsProviderBuilder = AnalyticsProviderBuilder(playerName, proposition, di.di)

    /**
     * While true, the reported playhead stays at the provider's current value; only non-empty ad
     * breaks set or clear it.
     */
    private var adBreakInProgress = false
    /**
     * A non-null value means a start event was sent without its end, so end events are sent at
     * most once, either from the ad callbacks or from updateAssetMetadata.
     */
    private var currentAdBreak: AdBreakData? = null
    private var currentAdData: AdData? = null

    /**
     * Set only in sessionDidStart; while null, nearly every tracking call is skipped.
     */
    private var adobeMediaWrapper: AdobeMediaHeartbeatWrapper? = null
    private var chapterTracker: ChapterTracker? = null
    /**
     * Makes sure only the first of kill, error or completion reports the session end.
     */
    private var sessionDidEnd = false

    // Seeking and buffering
    private var isSeeking = false
    /**
     * Each flag lets a start event go out only when it is false and a finish only when it is true;
     * it changes only when a wrapper exists.
     */
    internal var isBuffering = false

    // Provider variant id, set when the addon is initialised
    private var pvid: String? = null

    // Ad breaks occurring when triggered during session start
    private var adBreaksReceivedDuringSessionStart: List<AdBreakData>? = null
    /**
     * Replaced only by sessionDidStart, but readable elsewhere in the module.
     */
    internal var analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider? = null
        private set

    /**
     * Assigning the value it already holds sends nothing; a change sends play or pause. NONE is
     * only the initial value and sends nothing.
     */
    private var adobePlayState: AdobePlayState by Delegates.observable(AdobePlayState.NONE) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            sendStateToAdobe(newValue)
        }
    }
    /**
     * Every assignment, even of the same value, recomputes the position and reports it.
     * nativePlayerIsBuffering also reads the last value as the seek-finish position.
     */
    private var streamTypeAwarePlayheadTimeMs: Long by Delegates.observable(0L) { _, _, newValue ->
        calcAndTrackCurrentPosition(analyticsProvider, newValue)
    }

    /**
     * Returns true only when this session should be tracked and the mobile core started without
     * throwing.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        // Stored even when the method returns false.
        pvid = sessionItem.providerVariantId
        if (shouldInitialize(
                sessionItem.assetType,
                configuration,
                sessionMetadata.videoInitiate
            )
        ) {
            // Any exception from core start-up is logged and makes the method return false, so the
            // builder never receives the session options.
            runCatching {
                mobileCore.initializeMobileCore(
                    configuration.adobeAppId,
                    di.direct.instance<Application>(),
                    di.direct.instance<MobileCoreConfig>()
                )
            }.onFailure { error ->
                Log.e(TAG, error.message ?: error.toString())
                return false
            }

            // Kept for provider creation and for the chapter trackers.
            analyticsProviderBuilder.onInitialiseAddon(sessionOptions)

            return true
        } else {
            return false
        }
    }

    /**
     * Downloads are tracked only when configured. Previews are skipped when auto-play trailers are
     * disabled and videoInitiate matches "Auto-Play" ignoring case; a null videoInitiate counts as
     * not auto-play. Example: Preview, disabled true, "auto-play" gives equals true, so the result
     * is false.
     */
    private fun shouldInitialize(
        playbackType: CommonPlaybackType,
        configuration: AdobeMediaConfiguration,
        videoInitiate: String?
    ) = when (playbackType) {
        CommonPlaybackType.Download -> configuration.shouldReportDownloadPlayback
        CommonPlaybackType.Preview ->
            if (configuration.disabledForAutoPlayTrailers) videoInitiate?.equals("Auto-Play", true) != true else true
        else -> true
    }

    /**
     * Linear types ignore the non-SSAI time updates.
     */
    private fun AdobeMediaStreamType.isStreamedAsLinear(): Boolean =
        setOf(
            AdobeMediaStreamType.Live,
            AdobeMediaStreamType.ExclusiveChannel,
            AdobeMediaStreamType.Linear
        ).contains(this)

    /**
     * VOD types ignore the SSAI-aware time updates; any stream type outside both sets accepts both
     * kinds.
     */
    private fun AdobeMediaStreamType.isStreamedAsVod(): Boolean =
        setOf(
            AdobeMediaStreamType.Vod,
            AdobeMediaStreamType.FullEventReplay,
            AdobeMediaStreamType.ShortForm,
            AdobeMediaStreamType.Movie,
            AdobeMediaStreamType.FullEpisodePlayer,
            AdobeMediaStreamType.Trailer
        ).contains(this)

    override fun onUserMetadataReceived(userMetadata: UserMetadata) {
        analyticsProviderBuilder.onUserMetadataReceived(userMetadata)
    }

    /**
     * Breaks that arrive before the wrapper exists are stored and passed only to a VOD tracker
     * when it is created; a later list replaces an earlier one.
     */
    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        if (adobeMediaWrapper != null) {
            chapterTracker?.onAdBreakDataReceived(adBreaks)
        } else {
            adBreaksReceivedDuringSessionStart = adBreaks
        }
    }

    /**
     * Builds the provider, then a wrapper told whether this is a download and whether playback
     * starts past zero. The session start is sent at once.
     */
    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        analyticsProvider = analyticsProviderBuilder.buildOnSessionDidStart(playoutResponseData, assetMetadata, pvid)

        analyticsProvider?.let { provider ->
            adobeMediaWrapper = adobeMediaWrapperFactory.makeAdobeMediaHeartbeat(
                provider,
                configuration,
                playoutResponseData.playbackType == CommonPlaybackType.Download,
                provider.playbackStartPos.isPositive()
            ).also { wrapper ->
                wrapper.trackSessionStart()
            }

            // The wrapper was assigned just above. isLinear on the playback type picks the tracker
            // kind.
            chapterTracker = createChapterTracker(
                playoutResponseData.playbackType.isLinear,
                adobeMediaWrapper!!,
                provider
            ).also { it.onSessionDidStart(playoutResponseData, assetMetadata, analyticsProviderBuilder.sessionOptions) }
        }
    }

    /**
     * Treats new metadata as a new Adobe session. It closes any open ad and break, ends the
     * session as viewed to completion, starts a new one, resends the play state and reopens
     * buffering. The chapter tracker's hooks run before the end and after the start.
     */
    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        analyticsProvider?.let {
            val adData = currentAdData
            val adBreak = currentAdBreak

            // Cleared before ending, so a later onAdEnded or onAdBreakEnded finds null and sends
            // no second end.
            currentAdData = null
            currentAdBreak = null

            if (adBreak != null) {
                if (adData != null) {
                    adobeMediaWrapper?.trackAdvertEnded(adData, adBreak)
                }
                adobeMediaWrapper?.trackAdvertBreakEnded(adBreak)
            }

            val onUpdateAssetMetadata = chapterTracker?.onUpdateAssetMetadata(assetMetadata)
            analyticsProvider?.updateSessionData(assetMetadata = assetMetadata)
            adobeMediaWrapper?.let {
                onUpdateAssetMetadata?.beforeAdobeSessionEnd()
                it.trackMediaWasViewedToCompletion()
                it.trackSessionStart()
            }
            // Called directly because the state has not changed, so the observable would not fire.
            sendStateToAdobe(adobePlayState)
            onUpdateAssetMetadata?.afterAdobeSessionStart()

            // The new Adobe session would otherwise not know buffering is still going on.
            if (isBuffering) {
                adobeMediaWrapper?.trackDidStartBuffering()
            }
        }
    }

    /**
     * A killed session ends without a completion event.
     */
    override fun onSessionKilled() {
        trackSessionEnd { it.trackSessionDidEnd() }
    }

    override fun onSessionErrored() {
        trackSessionEnd { it.trackSessionDidEnd() }
    }

    /**
     * The chapter tracker runs first, then completion, then session end.
     */
    override fun onSessionEndAfterContentFinished() {
        trackSessionEnd {
            chapterTracker?.onSessionEndAfterContentFinished()
            it.trackMediaWasViewedToCompletion()
            it.trackSessionDidEnd()
        }
    }

    override fun name(): String {
        return AddonName.AdobeMedia.instanceName
    }

    /**
     * The block runs at most once and only with a wrapper; without one the flag stays false.
     */
    private fun trackSessionEnd(sessionEndBlock: (AdobeMediaHeartbeatWrapper) -> Unit) {
        if (!sessionDidEnd) {
            adobeMediaWrapper?.let {
                sessionEndBlock(it)
                sessionDidEnd = true
            }
        }
    }

    /**
     * The chapter tracker always gets the raw time, even when a linear stream skips the playhead
     * update.
     */
    override fun playbackCurrentTimeChangedWithoutSSAI(currentTimeInMillis: Long) {
        var millis: Long? = currentTimeInMillis
        val assetType = analyticsProvider?.assetType
        if (assetType != null && assetType.isStreamedAsLinear()) {
            millis = null
        }
        millis?.let {
            streamTypeAwarePlayheadTimeMs = it
        }

        chapterTracker?.onPlaybackCurrentTimeChangedWithoutSSAI(currentTimeInMillis)
    }

    /**
     * Unlike the non-SSAI path, the chapter tracker is not told here.
     */
    override fun playbackCurrentTimeChanged(currentTimeInMillis: Long) {
        var millis: Long? = currentTimeInMillis
        val assetType = analyticsProvider?.assetType
        if (assetType != null && assetType.isStreamedAsVod()) {
            millis = null
        }
        millis?.let {
            streamTypeAwarePlayheadTimeMs = it
        }
    }

    /**
     * Works out the playhead for the current stream type and reports it to Adobe.
     *
     * @param provider contains the current playbackTimeInSeconds field
     * @param currentTimeInMillis
     */
    internal fun calcAndTrackCurrentPosition(
        provider: AdobeMediaHeartbeatAnalyticsProvider?,
        currentTimeInMillis: Long
    ) {
        // During an ad break the value is held. Live-like types use the time of day, and others
        // truncate to whole seconds. Example: VOD at 83,700 ms gives 83.0.
        provider?.let { adobeAnalyticsProvider ->
            var playbackTimeInSeconds = when {
                adBreakInProgress -> adobeAnalyticsProvider.currentPlaybackTimeInSeconds
                isPlayheadCalculatedByDateProvider(adobeAnalyticsProvider.assetType) -> obtainPlayheadTimeByDateProvider(
                    adobeAnalyticsProvider
                )
                else -> currentTimeInMillis.milliseconds.inWholeSeconds.toDouble()
            }

            if (adobeAnalyticsProvider.currentPlaybackTimeInSeconds != playbackTimeInSeconds) {
                adobeAnalyticsProvider.currentPlaybackTimeInSeconds = playbackTimeInSeconds
            }
            // Sent even when unchanged, so the wrapper gets a position on every update.
            adobeMediaWrapper?.trackCurrentPosition(adobeAnalyticsProvider.currentPlaybackTimeInSeconds)
        }
    }

    // In 'Pause' state the same playback time is reported to Adobe
    private fun obtainPlayheadTimeByDateProvider(provider: AdobeMediaHeartbeatAnalyticsProvider): Double =
        if (adobePlayState == AdobePlayState.PAUSED) {
            provider.currentPlaybackTimeInSeconds
        } else {
            // When paused, returning the stored value freezes the time-of-day playhead.
            calcPlayheadTimeByDateProvider()
        }

    /**
     * Covers the same types as isStreamedAsLinear.
     */
    private fun isPlayheadCalculatedByDateProvider(assetType: AdobeMediaStreamType) = when (assetType) {
        AdobeMediaStreamType.Live,
        AdobeMediaStreamType.Linear,
        AdobeMediaStreamType.ExclusiveChannel -> true
        else -> false
    }

    // Seconds elapsed since the start of the current day
    private fun calcPlayheadTimeByDateProvider(): Double {
        // Subtracts whole 86,400-second days from the date's millisecond time. Example: 90,000,000
        // ms is 90,000 s minus one day, giving 3,600 s.
        return dateProvider.currentDate.time.milliseconds.let { milliseconds ->
            milliseconds.toDouble(DurationUnit.SECONDS) - milliseconds.inWholeDays.days.toDouble(DurationUnit.SECONDS)
        }
    }

    /**
     * Each quality callback updates one field and then sends all four, so the wrapper always gets
     * the latest of each.
     */
    override fun bitrateChanged(bitrateBps: Int) {
        analyticsProvider?.apply {
            currentBitrateInBps = bitrateBps.toLong()
            updateBitrateData(this)
        }
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        analyticsProvider?.apply {
            currentDroppedFrames = droppedFrames
            updateBitrateData(this)
        }
    }

    override fun frameRateChanged(frameRate: Float) {
        analyticsProvider?.apply {
            currentFps = frameRate.toDouble()
            updateBitrateData(this)
        }
    }

    /**
     * The chapter tracker hears every seek, but Adobe gets one start until a finish is sent.
     */
    override fun nativePlayerWillSeek(positionInMs: Long) {
        chapterTracker?.onNativePlayerWillSeek(positionInMs)
        if (!isSeeking) {
            adobeMediaWrapper?.let {
                it.trackDidStartSeeking(positionInMs)
                isSeeking = true
            }
        }
    }

    /**
     * A finish is sent only when a start was sent.
     */
    override fun nativePlayerDidSeek(positionInMs: Long) {
        chapterTracker?.onNativePlayerDidSeek(positionInMs)
        if (isSeeking) {
            adobeMediaWrapper?.let {
                it.trackDidFinishedSeeking(positionInMs)
                isSeeking = false
            }
        }
    }

    /**
     * Ends buffering before play is sent, so the events reach Adobe in that order.
     */
    override fun nativePlayerWillPlay() {
        if (isBuffering) {
            adobeMediaWrapper?.let {
                it.trackDidFinishedBuffering()
                isBuffering = false
            }
        }
        adobePlayState = AdobePlayState.PLAYING
        chapterTracker?.onNativePlayerWillPlay()
    }

    /**
     * Unlike willPlay, the chapter tracker is notified before buffering ends and the state
     * changes.
     */
    override fun nativePlayerWillPause() {
        chapterTracker?.onNativePlayerWillPause()
        if (isBuffering) {
            adobeMediaWrapper?.let {
                it.trackDidFinishedBuffering()
                isBuffering = false
            }
        }
        adobePlayState = AdobePlayState.PAUSED
    }

    /**
     * Buffering closes an open seek, using the last stream-aware playhead in milliseconds, then
     * starts buffering once.
     */
    override fun nativePlayerIsBuffering() {
        chapterTracker?.onNativePlayerIsBuffering()
        if (isSeeking) {
            adobeMediaWrapper?.let {
                it.trackDidFinishedSeeking(streamTypeAwarePlayheadTimeMs)
                isSeeking = false
            }
        }
        if (!isBuffering) {
            adobeMediaWrapper?.let {
                it.trackDidStartBuffering()
                isBuffering = true
            }
        }
    }

    /**
     * Only the OneApp proposition reports audio language.
     */
    override fun nativePlayerDidSetAudioTrack(audioTrack: CommonTrackMetadata) {
        if (proposition == AppConfiguration.Proposition.OneApp) {
            adobeMediaWrapper?.trackAudioLanguage(audioTrack.language)
        }
    }

    override fun onSSAISessionReleased() {
        chapterTracker?.onSSAISessionReleased()
    }

    /**
     * Records the ad so onAdEnded can pair with it. The first ad of a pre-roll while already
     * PLAYING gets an explicit play. Otherwise, setting PLAYING sends play only if the state
     * changes.
     */
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        this.currentAdData = adData
        adobeMediaWrapper?.trackAdvertStart(adData, adBreak)

        // For the first ad of a pre-roll while already playing, 'play' is reported directly
        // because the play state does not change
        if (adBreak.isPreRoll() && adobePlayState == AdobePlayState.PLAYING &&
            adData.positionWithinAdBreak?.index == 0
        ) {
            adobeMediaWrapper?.trackPlay()
        } else {
            adobePlayState = AdobePlayState.PLAYING
        }
    }

    /**
     * When the position type is missing, a break starting at 0 ms counts as pre-roll.
     */
    private fun AdBreakData.isPreRoll() = when (this.positionWithinStream?.type) {
        AdPositionType.PreRoll -> true
        null -> startTime == 0L
        else -> false
    }

    /**
     * Sends the end only when a start is still open; it uses the passed ad rather than the stored
     * one.
     */
    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        if (this.currentAdData != null) {
            this.currentAdData = null
            adobeMediaWrapper?.trackAdvertEnded(adData, adBreak)
        }
    }

    /**
     * Sent whether or not an ad start is open.
     */
    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        adobeMediaWrapper?.trackAdvertSkip(adData, adBreak)
    }

    /**
     * Breaks with no ads are ignored entirely. Before the break start, the position moves to the
     * break's start. Example: 125,400 ms gives 125.0.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (adBreak.ads.isNotEmpty()) {
            chapterTracker?.onAdBreakStarted(adBreak)
            adBreakInProgress = true
            currentAdBreak = adBreak
            adobeMediaWrapper?.let {
                it.trackCurrentPosition(adBreak.startTime.milliseconds.inWholeSeconds.toDouble())
                it.trackAdvertBreakStart(adBreak)
            }
        }
    }

    /**
     * adBreakInProgress is cleared even if updateAssetMetadata already closed the break; the end
     * event is sent only once.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (adBreak.ads.isNotEmpty()) {
            chapterTracker?.onAdBreakEnded(adBreak)
            adBreakInProgress = false
            if (currentAdBreak != null) {
                currentAdBreak = null
                adobeMediaWrapper?.trackAdvertBreakEnded(adBreak)
            }
        }
    }

    /**
     * The last started external screen replaces any earlier one.
     */
    override fun onExternalPlaybackStarted(screen: ExternalDisplayType) {
        analyticsProvider?.apply {
            this.screen = screen.toAdobeExternalDisplayType()
        }
    }

    /**
     * Clears the screen only when it matches the one that ended, so ending another screen leaves
     * the current one in place.
     */
    override fun onExternalPlaybackEnded(screen: ExternalDisplayType) {
        val ended = screen.toAdobeExternalDisplayType()

        analyticsProvider?.apply {
            if (this.screen == ended) {
                this.screen = AdobeExternalDisplayType.None
            }
        }
    }

    /**
     * All error callbacks report only their code.
     */
    override fun nativePlayerDidError(error: CommonPlayerError) {
        trackError(error.code)
    }

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        trackError(error.code)
    }

    override fun onAddonError(error: AddonError) {
        trackError(error.code)
    }

    /**
     * The chapter tracker sees the retry before the provider updates its session data; no new
     * Adobe session is started.
     */
    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ) {
        chapterTracker?.onSessionDidRetry(playoutResponseData, assetMetadata, analyticsProviderBuilder.sessionOptions, mode)
        analyticsProvider?.updateSessionData(playoutResponseData, assetMetadata)
    }

    private fun updateBitrateData(analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider) {
        adobeMediaWrapper?.trackBitrate(
            analyticsProvider.currentBitrateInBps,
            analyticsProvider.startupTimeInSeconds,
            analyticsProvider.currentFps,
            analyticsProvider.currentDroppedFrames.toLong()
        )
    }

    private fun trackError(errorIdentifier: String?) {
        // A null code is sent as an empty string.
        adobeMediaWrapper?.trackPlaybackError(errorIdentifier.orEmpty())
    }

    /**
     * NONE sends nothing.
     */
    internal fun sendStateToAdobe(state: AdobePlayState) {
        when (state) {
            AdobePlayState.PLAYING -> adobeMediaWrapper?.trackPlay()
            AdobePlayState.PAUSED -> adobeMediaWrapper?.trackPause()
            AdobePlayState.NONE -> {}
        }
    }

    /**
     * Linear streams get no duration; VOD gets the asset duration and any breaks stored before
     * session start.
     */
    private fun createChapterTracker(
        isLinear: Boolean,
        adobeMediaWrapper: AdobeMediaHeartbeatWrapper,
        analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider
    ): ChapterTracker {
        val chapterDataFactory = ChapterDataFactory(analyticsProvider)
        val duration = analyticsProvider.assetDurationInSeconds.seconds.takeUnless { isLinear }
        val chapterList = ChapterList(duration)

        return if (isLinear) {
            LinearChapterTracker(chapterList, adobeMediaWrapper, chapterDataFactory)
        } else {
            VodChapterTracker(
                adBreaksReceivedDuringSessionStart,
                chapterList,
                adobeMediaWrapper,
                chapterDataFactory
            )
        }
    }

    /**
     * Collects session options and user metadata as they arrive, then builds the provider at
     * session start. Its injected values resolve lazily on first build.
     */
    private class AnalyticsProviderBuilder(
        private val playerName: String,
        private val proposition: AppConfiguration.Proposition,
        private val di: DI,
    ) {
        var sessionOptions: CommonSessionOptions? = null
            private set
        private var userMetadata: UserMetadata? = null

        private val deviceContext: DeviceContext by di.instance()

        private val obfuscatedPersonaId: String by di.instance<ObfuscatedPersonaId, String>(
            tag = "OBFUSCATED_PERSONA_ID",
            arg = ObfuscatedPersonaId.Adobe
        )

        private val obfuscatedProfileId: String by di.instance<ObfuscatedProfileId, String>(
            tag = "OBFUSCATED_PROFILE_ID",
            arg = ObfuscatedProfileId.Adobe
        )

        fun onInitialiseAddon(sessionOptions: CommonSessionOptions?) {
            this.sessionOptions = sessionOptions
        }

        fun onUserMetadataReceived(userMetadata: UserMetadata) {
            this.userMetadata = userMetadata
        }

        /**
         * After building, the persona id and the pvid are set on the provider.
         */
        fun buildOnSessionDidStart(
            playoutResponseData: CommonPlayoutResponseData,
            metadata: AssetMetadata?,
            pvid: String?
        ) = createAdobeMediaAnalyticsProvider(
            proposition,
            playoutResponseData,
            metadata,
            userMetadata,
            sessionOptions
        ).also { provider ->
            provider.obfuscatedPersonaId = obfuscatedPersonaId
            provider.pvid = pvid
        }

        private fun createAdobeMediaAnalyticsProvider(
            proposition: AppConfiguration.Proposition,
            data: CommonPlayoutResponseData,
            metadata: AssetMetadata?,
            userMetadata: UserMetadata?,
            options: CommonSessionOptions?
        ): AdobeMediaHeartbeatAnalyticsProvider {
            // The when is exhaustive over propositions. OneApp uses its own provider class, and
            // all others share one.
            return when (proposition) {
                AppConfiguration.Proposition.Peacock,
                AppConfiguration.Proposition.SkyShowtime,
                AppConfiguration.Proposition.Nowtv,
                AppConfiguration.Proposition.ShowMax ->
                    AdobeMediaAnalyticsProvider(
                        metadata, data, userMetadata, options, playerName, deviceContext, obfuscatedProfileId, di
                    )
                AppConfiguration.Proposition.OneApp ->
                    AdobeMediaAnalyticsOneAppProvider(
                        metadata, data, userMetadata, options, playerName, deviceContext, obfuscatedProfileId, di
                    )
            }
        }
    }

    /**
     * NONE is only the initial state.
     */
    internal enum class AdobePlayState { PLAYING, PAUSED, NONE }

    companion object {
        /**
         * Used as the log tag when core start-up fails.
         */
        private val TAG = AdobeMediaAddon::class.simpleName
    }
}
