/*
 * Adds live-stream behaviour on top of the base player engine item. This covers a trimmed seekable
 * window, throttled live-edge delta reporting, live preroll ad handling with stall detection and
 * player rebuild, CSAI ads fetched from SCTE-35 signals, and DASH manifest URI rewriting for
 * infinite DVR windows. Almost every branch depends on whether livePrerollAdBreakManager exists
 * and reports preroll playing. That manager appears only after setUpAdBreakMappers, so the patcher
 * choice and the preroll paths depend on that call coming first. Each runTicker pass takes either
 * the preroll path or the main-content path, and listener callbacks are dispatched through
 * mainThreadCoroutineScope.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import android.net.Uri
import com.comcast.helio.ads.AlternateContentStrategy
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.ads.Scte35Signal
import com.comcast.helio.ads.livepreroll.HelioLivePrerollSetUpData
import com.comcast.helio.player.error.LivePrerollStalledException
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.source.dash.patch.NoOpDashManifestPatcherImpl
import com.comcast.helio.subscription.AdCompleteEvent
import com.comcast.helio.subscription.AdStartedEvent
import com.comcast.helio.subscription.LivePrerollCompleteEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.networkLayer.NetworkApiException
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollAdBreakMapperImpl
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProvider
import com.sky.core.player.sdk.playerEngine.playerBase.patch.LivePrerollDashManifestPatcher
import com.sky.core.player.sdk.playerEngine.playerBase.patch.MergerDashManifestPatcherImplArgs
import com.sky.core.player.sdk.playerEngine.playerBase.scte35.ScteSignalManager
import com.sky.core.player.sdk.shared.model.StreamVariantResolution
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.trigger.EmptyAdBreakTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.CvsdkLivePrerollUtil
import com.sky.core.player.sdk.util.UrlUtil
import com.sky.core.player.sdk.sessionController.InternalPlaybackEventListener
import kotlin.properties.Delegates
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal class LivePlayerEngineItemImpl(
    videoPlayerView: VideoPlayerView,
    capabilities: Capabilities,
    configuration: Configuration,
    playbackType: PlaybackType,
    listener: InternalPlaybackEventListener?,
    kodein: DI
) : PlayerEngineItemImpl(
    videoPlayerView,
    capabilities,
    configuration,
    playbackType,
    listener,
    kodein
) {

    /**
     * Set only by setUpAdBreakMappers when the breaks form a live preroll; while null,
     * isPlayingOrWillPlayLivePreroll is false and every preroll branch is skipped.
     */
    internal var livePrerollAdBreakManager: LivePrerollAdBreakManager? = null
    // Every newly reported live edge delta is forwarded to the listeners
    private var lastKnownReportedLiveEdgeDelta: Long? by Delegates.observable<Long?>(null) { _, oldValue, newValue ->
        if (newValue != null && newValue != oldValue) reportLiveOffset(newValue)
    }
    /**
     * Clock reading of the last delta push; starting at 0 lets the first non-null delta through at
     * once whenever the clock reads at least 60 000 ms.
     */
    private var lastLiveOffsetReportTime: Long = 0L
    /**
     * Raw delta sampled on every main-content tick; only throttled copies reach
     * lastKnownReportedLiveEdgeDelta, whose observer does the reporting.
     */
    private var lastKnownLiveEdgeDelta: Long? by Delegates.observable<Long?>(null) { _, _, _ -> }
    /**
     * Starting at 0 rather than null means the trigger range methods below already fire before any
     * position is stored, with ranges starting at 0.
     */
    override var lastKnownPlayhead: Long? by Delegates.observable<Long?>(0L) { _, _, _ -> }
    /**
     * Resolved eagerly through direct at construction, whereas scteSignalManager below is resolved
     * lazily on first access.
     */
    private val liveCSAIPlayerPositionProvider: LiveCSAIPlayerPositionProvider = kodein.direct.instance()
    private val scteSignalManager: ScteSignalManager by kodein.instance()

    /**
     * Falls back to the stored playhead while no player exists, for example between release and
     * play during preroll recovery, and then to 0.
     */
    override fun getCurrentPositionInMilliseconds(): Long =
        player?.playbackPositionMs() ?: lastKnownPlayhead ?: 0L

    /**
     * Only live assets with an infinite DVR window are patched. The preroll wrapper is added only
     * if the manager already exists when this runs.
     */
    override fun createDashManifestPatcherStrategy(playoutResponse: PlayoutResponse?): DashManifestPatcher =
        if (playoutResponse != null && PlaybackType.isLive(playoutResponse.assetType) && playoutResponse.variantResolution.isInfiniteDvrWindow()) {
            if (null != livePrerollAdBreakManager) {
                createMergerDashManifestPatcher(playoutResponse.variantResolution)
                    .let { LivePrerollDashManifestPatcher(it, playoutResponse.variantResolution) }
            } else {
                createMergerDashManifestPatcher(playoutResponse.variantResolution)
            }
        } else {
            NoOpDashManifestPatcherImpl()
        }

    private fun createMergerDashManifestPatcher(resolution: StreamVariantResolution): DashManifestPatcher {
        // The merger patcher comes from the DI container, with arguments carrying the URI rewriter
        // so manifest URIs pass through UriFragmentRewriter.
        val args = MergerDashManifestPatcherImplArgs(true, UriFragmentRewriter(resolution, urlUtil))
        return kodein.direct.instance<MergerDashManifestPatcherImplArgs, DashManifestPatcher>(arg = args)
    }

    /**
     * Listeners get the range start as the current time; end is ignored.
     */
    override fun obtainPlaybackTimeEventDuringMainContent(
        start: Long,
        end: Long
    ): (PlayerEngineItemListener) -> Unit = { it.playbackCurrentTimeChanged(start) }

    override fun notifyCustomTriggersDuringMainContent(
        start: Long,
        end: Long
    ) {
        // Fires triggers from the last stored playhead up to start, e.g. playhead 5 000 and start
        // 6 000 gives 5000..6000; if start is below the playhead the range is empty and nothing
        // fires.
        lastKnownPlayhead?.let {
            cvCueTriggerController.notifyTriggersInPlayheadRange(
                it.rangeTo(
                    start
                )
            )
        }
    }

    /**
     * Same as above but up to the tick's end, so triggers keep firing while an ad plays.
     */
    override fun notifyCustomTriggersDuringAd(end: Long) {
        lastKnownPlayhead?.let {
            cvCueTriggerController.notifyTriggersInPlayheadRange(it.rangeTo(end))
        }
    }

    /**
     * Seeks only when the given time lies more than three refresh intervals (30 s) before the
     * window start: with start 100 000 the threshold is 70 000, so 69 999 seeks to 100 000 and 80
     * 000 does not.
     */
    override fun maybeSeekToBeginningOfWindow(nowUtcMilliSeconds: Long) {
        val firstValidTime =
            currentSeekableTimeRange.start - LIVE_REFRESH_INTERVAL_MILLISECONDS * 3
        if (!isPlayerReleased && stateHistory.isPlayingOrPaused() && nowUtcMilliSeconds < firstValidTime) {
            seek(currentSeekableTimeRange.start)
        }
    }

    /**
     * During preroll the window is built from the player's duration alone. Otherwise the player's
     * range is trimmed, and without a player the current range is kept.
     */
    private fun calcSeekableTimeRange(): SeekableTimeRange {
        if (isPlayingOrWillPlayLivePreroll()) {
            return SeekableTimeRange(player?.durationMs ?: 0L)
        }
        return player?.seekableTimeRange?.apply {
            // Runs only while the stored range is still empty and the resume offset from start
            // would land past end; the seek is a side effect, and the apply block still passes the
            // player's range on unchanged.
            if (currentSeekableTimeRange.duration() == 0L && duration() > 0L && positionResumedOnStartMs > 0L && start + positionResumedOnStartMs > end) {
                player?.seekTo(-10L)
            }
        }?.let {
            val initialWindowDuration = MAX_LIVE_WINDOW_SIZE
            // we can't start the timeline before the start time or position is out of range when seeking
            // it could be one millisecond before start time when self correcting - allow tolerance
            val startTimeMS = if (it.start + initialWindowDuration > it.end) {
                it.start
            } else if (it.start > it.end) {
                it.end - 1
            } else {
                it.start + initialWindowDuration
            }

            SeekableTimeRange(startTimeMS, it.end, it.streamStartTimeMs)
        } ?: currentSeekableTimeRange
    }

    /**
     * Listeners hear only of ranges that differ by equality, so repeated ticks over the same
     * window produce no event.
     */
    override fun calcSeekableTimeRangeAndReportIfNew() {
        mainThreadCoroutineScope.launch {
            val newRange = calcSeekableTimeRange()
            if (currentSeekableTimeRange != newRange) {
                currentSeekableTimeRange = newRange
                forEachListener { it.playbackDurationChanged(currentSeekableTimeRange) }
            }
        }
    }

    override fun setUpAdBreakMappers(adBreaks: List<AdBreakData>, playerAssetType: PlaybackType) {
        // Exactly one manager receives the breaks: preroll wins over CSAI, and SSAI is the
        // fallback.
        if (CvsdkLivePrerollUtil.isLivePreroll(adBreaks, playerAssetType)) {
            CvLog.d(WHERE) { "setUpAdBreakMappers | live preroll, will use livePrerollAdBreakManager" }
            // The mapper reports breaks and ads it cannot map to helio ones to the listeners.
            livePrerollAdBreakManager = (LivePrerollAdBreakManagerImpl(LivePrerollAdBreakMapperImpl(
                { adBreak, e -> adBreak?.let { handleHelioAdBreakCreationError(it, e) } }, ::handleHelioAdCreationError
            ))).apply {
                onAdBreaksReceived(adBreaks)
            }
        } else if (enableCSAI) {
            CvLog.d(WHERE) { "setUpAdBreakMappers | CSAI: $enableCSAI, will use csaiAdBreakManager" }
            csaiAdBreakManager.onAdBreaksReceived(adBreaks)
        } else {
            CvLog.d(WHERE) { "setUpAdBreakMappers | SSAI, will use ssaiAdBreakManager" }
            ssaiAdBreakManager.onAdBreaksReceived(adBreaks)
        }
    }

    override fun obtainPlaybackTimeEventDuringAd(
        start: Long,
        end: Long
    ): (PlayerEngineItemListener) -> Unit = { it.playbackCurrentTimeChanged(start) }

    /**
     * Both stores are emptied first so earlier breaks and signals don't carry over; CSAI then
     * yields stub breaks, and SSAI yields its current list.
     */
    override fun getAdBreaksForSeek(): List<AdBreakData> {
        csaiAdBreakManager.clearAdBreaks()
        scteSignalManager.clearSignals()
        return if (enableCSAI) {
            csaiAdBreakManager.obtainLiveCSAIStubAdBreaks()
        } else {
            ssaiAdBreakManager.obtainAdBreaks()
        }
    }

    /**
     * One path per tick. Preroll ticks handle position, stalls and ad position; other ticks run
     * the base time update, then sample the live offset.
     */
    override suspend fun runTicker() {
        if (isPlayerReleased) return

        if (isPlayingOrWillPlayLivePreroll()) {
            livePrerollPlaybackTimeChanged()
        } else {
            playbackTimeChanged()
            updateLiveOffset()
        }
    }

    /**
     * During preroll the base handling is bypassed; ad hoc listeners still see the event before
     * the manager turns its ids into an onAdStarted call.
     */
    override fun handleAdStartedEvent(adStartedEvent: AdStartedEvent) {
        if (isPlayingOrWillPlayLivePreroll()) {
            fireAdHocListeners(adStartedEvent)
            handleLivePrerollAdStarted(adStartedEvent)
        } else {
            super.handleAdStartedEvent(adStartedEvent)
        }
    }

    override fun handleAdCompleteEvent(adCompleteEvent: AdCompleteEvent) {
        // Base handling always runs; during preroll the manager's current ad is then cleared so
        // the next started event sets it afresh.
        super.handleAdCompleteEvent(adCompleteEvent)
        if (isPlayingOrWillPlayLivePreroll()) {
            livePrerollAdBreakManager?.updateCurrentAdBreakAndAd(null)
        }
    }

    /**
     * The manager learns the main asset is starting before listeners are told, and the window is
     * recomputed last so a new range is reported.
     */
    override fun handleLivePrerollCompleteEvent(livePrerollCompleteEvent: LivePrerollCompleteEvent) {
        livePrerollAdBreakManager?.onMainAssetStarting()
        forEachListener { it.onLivePrerollCompleted() }
        calcSeekableTimeRangeAndReportIfNew()
    }

    /**
     * Null when no preroll manager exists, i.e. no live preroll.
     */
    override fun setUpLivePrerollAdBreaks(): HelioLivePrerollSetUpData? =
        livePrerollAdBreakManager?.generateHelioLivePrerollSetUpDataPrePlayback()

    /**
     * Rebuilds the player. Volume is captured before stop, the old player is released and dropped,
     * setup data is regenerated from the manager, play builds a new player, and the saved volume
     * is restored on it. Exceptions are logged, not rethrown.
     */
    override fun attemptLivePrerollRecovery() {
        if (isPlayingOrWillPlayLivePreroll()) {
            mainThreadCoroutineScope.launch {
                try {
                    val volume = player?.volume
                    stop()
                    player?.let {
                        // Flagged before release so runTicker and maybeSeekToBeginningOfWindow
                        // stop acting on the old player.
                        isPlayerReleased = true
                        it.release()
                    }
                    player = null
                    videoEngineBuilder.setHelioLivePrerollSetUpData(setUpLivePrerollAdBreaks())
                    play()
                    volume?.let { player?.volume = it }
                } catch (e: Exception) {
                    CvLog.e(WHERE, e) { "Failed to recover live preroll playback" }
                }
            }
        }
    }

    /**
     * True claims the error during preroll, where it is routed to the preroll handler and raised
     * as fatal; false leaves it to the base handling.
     */
    override fun handlePlayerErrorSpecific(playerErrorEvent: PlayerErrorEvent): Boolean =
        playerErrorEvent.error.exception.let { e ->
            if (isPlayingOrWillPlayLivePreroll()) {
                handleLivePrerollPlayerError(e)
                true
            } else {
                false
            }
        }

    /**
     * The preroll tick tests for a stall only when this returns true; the preroll flag is passed
     * so the checker can treat preroll differently.
     */
    override fun canCheckPlayerIsStalled(): Boolean =
        stallChecker.canCheckPlayerStalled(
            lastKnownPlayState,
            playoutResponse?.assetType,
            isPlayingOrWillPlayLivePreroll()
        )

    override fun createCSAIAdvertProvider(): AsyncAltContentProvider =
        LinearAsyncAdProvider()

    /**
     * Live SSAI updates always go to the SSAI manager, whatever the preroll or CSAI state.
     */
    override fun onLiveSsaiAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        ssaiAdBreakManager.onAdBreaksReceived(adBreaks)
    }

    /**
     * Ids resolve against the preroll manager during preroll and against the CSAI manager
     * otherwise; SSAI breaks are never consulted here.
     */
    override fun obtainMappedAdBreak(adBreakId: String): AdBreakData? =
        if (isPlayingOrWillPlayLivePreroll()) {
            livePrerollAdBreakManager?.obtainMappedAdBreak(adBreakId)
        } else {
            csaiAdBreakManager.obtainMappedAdBreak(adBreakId)
        }

    /**
     * The subtitle remover sees every payload, then the manager keeps only unseen signals; logging
     * rises to DEBUG only when something new was extracted.
     */
    override fun handleScteSignals(scte35: Scte35Signal) {
        stuckSubtitleRemover.processExtractedSignals(scte35.data)
        val extractedSignals = scteSignalManager.extractNewSignals(scte35.data)

        CvLog.println(
            if (extractedSignals.isEmpty()) CvLogPriority.VERBOSE
            else CvLogPriority.DEBUG,
            WHERE
        ) {
            buildString {
                append("Extracted signals count: ${extractedSignals.size}, values: $extractedSignals")
            }
        }
    }

    /**
     * Listeners are called from the main-thread scope whatever thread reported the change.
     */
    internal fun reportLiveOffset(timeMsec: Long) {
        mainThreadCoroutineScope.launch { forEachListener { it.liveEdgeDeltaUpdated(timeMsec) } }
    }

    /**
     * Throttles pushes to one per 60 s: after a report at 1 000 000, a delta at 1 030 000 is
     * dropped and one at 1 060 000 passes. The observer then drops values equal to the last one,
     * but the timer restarts anyway.
     */
    private fun reportLiveOffsetIfChanged() {
        val timeMsec = lastKnownLiveEdgeDelta

        if (timeMsec == null) return

        val currentTimeMillis: Long = clock.currentTimeMillis()
        if (currentTimeMillis - lastLiveOffsetReportTime >= LIVE_OFFSET_CHANGE_REPORT_DELAY_MS) {
            lastLiveOffsetReportTime = currentTimeMillis
            lastKnownReportedLiveEdgeDelta = timeMsec
        }
    }

    /**
     * A stall exception maps to LPS with the stall reason plus check type; any other exception
     * maps to IAD. No listener call is made without a current break and ad.
     */
    private fun reportLivePrerollError(adBreakData: Pair<AdBreakData, AdData>?, errorEvent: Exception) {
        val isLpsError = errorEvent is LivePrerollStalledException
        val errorType = if (isLpsError) LPS else IAD
        val errorReason =
            if (isLpsError) PLAYBACK_STALLED.appendStallCheckType() else INVALID_AD_RECEIVED

        adBreakData?.let { (adBreak, ad) ->
            forEachListener { it.onPeiAdError(CommonPlayerError(errorType, errorReason, false, cause = errorEvent), ad, adBreak) }
        }
    }

    private fun handleLivePrerollAdStarted(adStartedEvent: AdStartedEvent) {
        calcSeekableTimeRangeAndReportIfNew()
        livePrerollAdBreakManager?.updateCurrentAdBreakAndAd(Pair(adStartedEvent.adBreakId, adStartedEvent.adId))?.let { (adBreak, ad) ->
            forEachListener { it.onPeiAdStarted(ad, adBreak) }
        }
    }

    /**
     * The manager is notified before its current break and ad are read for the report; the fatal
     * error is raised even without a manager.
     */
    private fun handleLivePrerollPlayerError(errorEvent: Exception) {
        CvLog.d(WHERE) { "Live preroll player error: $errorEvent" }
        livePrerollAdBreakManager?.let {
            it.onLivePrerollError()
            reportLivePrerollError(it.obtainCurrentAdBreakAndAd(), errorEvent)
        }
        notifyPlayerFatalError(errorEvent, true)
    }

    private fun isPlayingOrWillPlayLivePreroll(): Boolean =
        livePrerollAdBreakManager?.playingLivePreroll() ?: false

    /**
     * The position is read in the main-thread context, with 0 when no player exists. A detected
     * stall raises the preroll error, yet the tick still queues the ad-position event before the
     * time event, so listeners receive them in that order.
     */
    private suspend fun livePrerollPlaybackTimeChanged() {
        if (isPlayerReleased) return

        val playbackPositionMs =
            withContext(mainThreadCoroutineScope.coroutineContext) { player?.playbackPositionMs() }
                ?: 0L

        if (canCheckPlayerIsStalled() && isPlayerStalled(playbackPositionMs)) {
            handleLivePrerollPlayerError(LivePrerollStalledException())
        }

        val events = mutableListOf<(PlayerEngineItemListener) -> Unit>().apply {
            livePrerollAdBreakManager?.obtainLivePrerollAdPosition(playbackPositionMs)
                ?.let { position -> add { listener -> listener.onPeiAdPositionUpdate(position.adPositionMillis, position.adBreakPositionMillis, position.ad, position.adBreak) } }
            add { listener -> listener.playbackCurrentTimeChanged(playbackPositionMs) }
        }
        // Stored before dispatch so trigger ranges and position fallback use it at once.
        lastKnownPlayhead = playbackPositionMs
        mainThreadCoroutineScope.launch {
            events.forEach { forEachListener(it) }
        }
    }

    /**
     * A null offset is stored as null, and reportLiveOffsetIfChanged then returns without
     * reporting.
     */
    private suspend fun updateLiveOffset() {
        val result = withContext(mainThreadCoroutineScope.coroutineContext) { player?.currentLiveOffsetMs }

        lastKnownLiveEdgeDelta = result

        reportLiveOffsetIfChanged()
    }

    /**
     * Only signals from the position to the position plus live-edge tolerance are used. A network
     * failure is reported to the listener and counts as no ads, so other signals still run; other
     * exceptions propagate. After each signal, every EmptyAdBreakTrigger is removed and rebuilt
     * from the manager's full break list, avoiding duplicates.
     */
    private suspend fun processNewSignals(
        listener: PlayerEngineItemListener,
        currentPositionMs: Long
    ):  List<String> {
        return scteSignalManager
            .getNewSignals(
                Pair(
                    currentPositionMs,
                    currentPositionMs + sessionOptions.liveEdgeToleranceMilliseconds
                )
            )
            .flatMap { scteSignal ->
            val list = try {
                listener.getCSAIAdsFromScte35(scteSignal.second to scteSignal.first, currentPositionMs)
            } catch (e: NetworkApiException) {
                listener.onFetchCsaiAdsFailure(
                    e,
                    playoutResponse?.assetType ?: PlaybackType.Linear,
                    WHERE
                )
                emptyList()
            }

            csaiAdBreakManager.processLiveCSAIHelioAdBreaks(list, scteSignal).also {
                playheadTriggerController.playheadTriggers.removeAll { trigger -> trigger is EmptyAdBreakTrigger }
                playheadTriggerController.addAll(
                    PlayheadTriggerFactory.getEmptyAdBreakTriggers(
                        PlaybackType.isLive(playoutResponse?.assetType),
                        eventConsumer, csaiAdBreakManager.obtainAdBreaks()
                    )
                )
            }
        }
    }

    /**
     * Covers the whole seekable window and passes false as the third argument; failures are
     * handled as above, but no triggers change here.
     */
    private suspend fun processAllSignals(
        listener: PlayerEngineItemListener,
        currentPositionMs: Long
    ): List<AdBreakData> {
        return scteSignalManager.getAllSignals(
            Pair(
                currentSeekableTimeRange.start,
                currentSeekableTimeRange.end
            )
        ).flatMap { scteSignal ->
            try {
                listener
                    .getCSAIAdsFromScte35(scteSignal.second to scteSignal.first, currentPositionMs, false)
            } catch (e: NetworkApiException) {
                listener.onFetchCsaiAdsFailure(
                    e,
                    playoutResponse?.assetType ?: PlaybackType.Linear,
                    WHERE
                )
                emptyList()
            }
        }
    }

    /**
     * Only the first event consumer fetches ads; all signals in the window first become stub
     * breaks, then only new signals produce breaks, whose helio ids are returned. Without a consumer the result is
     * empty.
     */
    private suspend fun processLiveCSAIAdBreaks(currentPositionMs: Long): List<String> =
        eventConsumer.firstOrNull()?.let { listener ->
            csaiAdBreakManager
                .onLiveCSAIStubAdBreaksReceived(processAllSignals(listener, currentPositionMs))
            processNewSignals(listener, currentPositionMs)
        } ?: listOf()

    /**
     * Supplies CSAI ads as replacement content; each request fetches from the player position
     * given by the position provider.
     */
    inner class LinearAsyncAdProvider : AsyncAltContentProvider {

        override suspend fun getAltContent(): List<String> =
            processLiveCSAIAdBreaks(player?.let { liveCSAIPlayerPositionProvider.obtainPlayerPosition(it) } ?: 0L)

        override fun getSupportedType(): AlternateContentStrategy =
            AlternateContentStrategy.REPLACE
    }

    /**
     * When not playing, a variant URI with a known max-duration variant is swapped for it, and the
     * original is kept in a fragment marker. When playing, the marker is turned back into the
     * original. E.g. a.mpd with variant b.mpd#x becomes b.mpd#x~inf_url_original=[[a.mpd]], and
     * resolves back to a.mpd; a URI already carrying the marker stays unchanged while not playing.
     */
    private class UriFragmentRewriter(
        private val resolution: StreamVariantResolution,
        private val urlUtil: UrlUtil
    ) : (Uri, Boolean) -> Uri {
        /**
         * Group 1 captures the text between [[ and the first ]].
         */
        private val fragmentRegex = """~inf_url_original=\[\[([^]]+)]]""".toRegex()


        override fun invoke(uri: Uri, isPlaying: Boolean): Uri = rewriteUri(uri, isPlaying)

        private fun resolveVariantUri(isPlaying: Boolean, variantIdUri: String, streamVariantResolution: StreamVariantResolution) : Uri {

            val uri = urlUtil.uriParser(variantIdUri)
            val match = fragmentRegex.find(uri.fragment ?: "")

            return if (isPlaying) {
                if(match != null) urlUtil.uriParser(match.groupValues[1]) else uri
            } else {
                val url = if(match == null) {
                    streamVariantResolution.variantInfo(variantIdUri)?.maxDurationVariantUrl
                } else null

                if(url != null) {
                    var newFragment = urlUtil.uriParser(url)
                    "${newFragment.fragment ?: ""}~inf_url_original=[[$variantIdUri]]".let { newFragmentStr ->
                        newFragment.buildUpon().fragment(newFragmentStr).build()
                    }
                } else {
                    urlUtil.uriParser(variantIdUri)
                }
            }
        }

        /**
         * A case-insensitive substring test on the whole URI, so .mpd anywhere qualifies; all
         * other URIs are returned untouched.
         */
        fun rewriteUri(uri: Uri, isPlaying: Boolean): Uri {
            val uriStr = uri.toString()
            //Handle only .mpd files
            return when (uriStr.lowercase().contains(".mpd")) {
                true -> resolveVariantUri(isPlaying, uri.toString(), resolution)
                false -> uri
            }
        }
    }

    companion object {
        private const val WHERE = "LivePlayerEngineItemImpl"
        private const val LPS = "LPS"
        private const val IAD = "IAD"
        private const val PLAYBACK_STALLED = "Playback stalled"
        private const val INVALID_AD_RECEIVED = "Invalid Ad received"
        /**
         * Amount trimmed from the start of the player's seekable range outside preroll.
         */
        private const val MAX_LIVE_WINDOW_SIZE = 60_000L
        /**
         * Used only here, tripled, as the tolerance before seeking back to the window start.
         */
        private const val LIVE_REFRESH_INTERVAL_MILLISECONDS = 10_000L
        /**
         * Minimum gap between two live-edge delta reports.
         */
        private const val LIVE_OFFSET_CHANGE_REPORT_DELAY_MS = 60_000L
    }

}
