/*
 * Keeps one ConcatenatingMediaSource of content and ad sources for ExoPlayer playback, inserting
 * prerolls, live midrolls and clipped VOD midrolls tagged with TimelineAdInfo, and removing or
 * moving them as playback passes the ads. As a Player.Listener, it compares the current
 * window index and tag with the last ones stored in an immutable state object and turns the
 * differences into ad start, ad completion, seekable range and duration events for its listeners.
 * Positions and durations go through a TimelineOffsetStrategy chosen in setTimelineStrategy:
 * summed window durations for VOD, or an offset from the first parsed content PDT for live.
 * buildConcatenatingMediaSource must run before VOD midrolls are inserted, because that step clips
 * the stored content source. Most removals and moves run as coroutines on mainScope after reading
 * exoInfo, so they take effect after the calling method returns.
 */
package com.solroria.adinsertion.exoplayer.timeline

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.solroria.adinsertion.AdBreakSources
import com.solroria.adinsertion.ClippingStrategy
import com.solroria.adinsertion.LiveMidrollWorkflow
import com.solroria.adinsertion.PrerollStrategy
import com.solroria.adinsertion.VodAdWorkflow
import com.solroria.adinsertion.exoplayer.timeline.debug.DebugTimelineLogger
import com.solroria.common.time.CurrentTimelineInfo
import com.solroria.common.time.ReTime
import com.solroria.common.time.orZero
import com.solroria.common.util.isSequential
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Manages the state/structure of an ongoing playback. Ads are tracked through [TimelineAdInfo]
 * tags on the media sources held in [mediaSource].
 *
 * [mediaSourceFactoryProvider] and [adMediaSourceFactoryProvider] provide the factories
 * used to create content and ad [MediaSource]s.
 */
internal class ReExoTimeline(
    listener: ReExoTimelineListener,
    private val mediaSourceFactoryProvider: MediaSourceFactoryProvider,
    private val adMediaSourceFactoryProvider: MediaSourceFactoryProvider,
    private val drmSessionManager: DrmSessionManager,
    internal val mainScope: CoroutineScope,
    private val timelineManagerProvider: (Boolean) -> AdTimelineManager,
    val exoInfo: suspend () -> ExoInfo?
) : Player.Listener {

    private val debugTimelineLogger = DebugTimelineLogger(this, mainScope)
    /**
     * Every event is sent to both the supplied listener and the debug logger.
     */
    private val listeners = TimelineListeners(listOf(listener, debugTimelineLogger))

    /**
     * State to help track playback progress
     */
    private var stateManager = ReExoTimelineState()

    /**
     * Never mutated in place: each change replaces stateManager with a copy, so clearState can
     * reset every field at once. currentWindowIndex and currentWindowTag hold the last window seen
     * by checkNewPeriodForEvents. waitingForInsertion spans from preroll insertion to the next
     * dynamic timeline change. firstParsedFramesPdt is captured once from the first untagged
     * window. initialLiveMidrollWorkflow stays true until the first live midroll insertion.
     */
    private data class ReExoTimelineState(
        val currentWindowIndex: Int? = null,
        val currentWindowTag: Any? = null,
        val waitingForInsertion: Boolean = false,
        val firstParsedFramesPdt: ReTime? = null,
        val initialLiveMidrollWorkflow: Boolean = true
    )

    /**
     * The single source handed to the player. The code removes and moves its children by window
     * indices read from exoInfo, so it treats child positions and timeline window positions as the
     * same.
     */
    private val mediaSource = ConcatenatingMediaSource()

    /**
     * Strategies for calculating various times in regards to ad breaks
     */
    private var timelineOffsetStrategy = TimelineOffsetStrategy { ReTime.ZERO_TIME }

    /**
     * Kotlin runs this block after the fields above are set and before isLive and
     * adTimelineManager, which are declared below it.
     */
    init {
        // Optional debug logging of the timeline from a polling Job.
        debugTimelineLogger.startPollingDebugLogger()
    }

    /**
     * The observable callback fires on every assignment, even one that repeats the current value,
     * and builds a fresh manager each time. It does not fire for the initial true, so
     * adTimelineManager below is built directly with true.
     */
    private var isLive: Boolean by Delegates.observable(true) { _, _, newValue ->
        // Swap AdTimelineManager strategy based on the stream type
        adTimelineManager = timelineManagerProvider(newValue)
    }

    /**
     * Keeps track of Ad durations and offsetting current position in context for those ad breaks inserted
     */
    internal var adTimelineManager = timelineManagerProvider(isLive)

    /**
     * Initialize [mediaSource] with the new content source
     */
    fun buildConcatenatingMediaSource(uri: Uri): MediaSource {
        // The reference is kept so that insertVodMidrolls can clip it. A second call appends
        // another content source and overwrites the reference.
        contentMediaSource = buildMediaSource(uri)
        mediaSource.addMediaSource(contentMediaSource!!)
        // Every call returns the same shared instance.
        return mediaSource
    }

    /**
     * Content [MediaSource] held within [mediaSource]
     */
    private var contentMediaSource: MediaSource? = null

    /**
     * With ad info, the ad factory is used and is given a callback that removes this ad's windows.
     * Without ad info, the content factory receives null info.
     */
    private fun buildMediaSource(sourceUri: Uri, timelineAdInfo: TimelineAdInfo? = null): MediaSource =
        timelineAdInfo
            ?.let { info ->
                adMediaSourceFactoryProvider.getMediaSourceFactory(drmSessionManager, info) {
                    // Removes every window whose tag equals this info. The removal runs
                    // asynchronously through removeAdMediaSource.
                    removeAdMediaSource(info)
                }.createMediaSource(MediaItem.Builder().setUri(sourceUri).setTag(info).build())
            }
            ?: mediaSourceFactoryProvider.getMediaSourceFactory(drmSessionManager, timelineAdInfo)
                .createMediaSource(MediaItem.fromUri(sourceUri))


    /**
     * Sums the durations of the windows before [endIndex].
     */
    private fun getTimelineDurationToIndex(exoInfo: ExoInfo?, endIndex: Int?): ReTime? =
        endIndex?.let { index ->
            exoInfo?.timeline
                ?.windows
                ?.let { windows ->
                    windows.subList(0, minOf(index, windows.size))
                        .fold<WindowWrapper, ReTime>(ReTime.ZERO_TIME) { acc, w -> acc + w.duration }
                }
        }

    /**
     * The timeline is read when the coroutine runs, not when the callback fires. Indices come from
     * the window list as read at that moment.
     */
    internal fun removeAdMediaSource(timelineAdInfo: TimelineAdInfo) {
        mainScope.launch {
            exoInfo()?.timeline
                ?.windows
                ?.withIndex()
                ?.forEach { indexedValue ->
                    if (indexedValue.value.tag == timelineAdInfo) {
                        mediaSource.removeMediaSource(indexedValue.index)
                    }
                }
        }
    }

    /**
     * Configure the initial timeline offset strategy
     */
    fun setTimelineStrategy(isLive: Boolean) {
        // Assigning isLive first replaces adTimelineManager through the observable delegate. The
        // offset strategy is chosen after that.
        this.isLive = isLive
        timelineOffsetStrategy = if (isLive) {
            // The live offset ignores the window index and depends only on the current window and
            // the stored first PDT.
            TimelineOffsetStrategy { getLiveOffset() }
        } else {
            // VOD offset is the sum of the durations of the windows before the index. For example,
            // windows of 10 s and 30 s with index 2 give 40 s. exoInfo is read fresh on every
            // call.
            TimelineOffsetStrategy { endIndex -> getTimelineDurationToIndex(exoInfo(), endIndex) }
        }
    }

    /**
     * This is an ultimate reset of [stateManager] to ensure no state from the previous
     * playback attempt persists
     */
    fun clearState() {
        // Resets every state field, including the first PDT and the first-live-workflow flag. It
        // leaves mediaSource, the offset strategy and adTimelineManager as they are.
        stateManager = ReExoTimelineState()
    }

    /**
     * Inserts the preroll ads at the front of [mediaSource]; completion is reported on the next
     * source update in [onTimelineChanged].
     *
     * With no ads, reports preroll insertion as complete and skips the break.
     */
    fun insertPrerolls(strategy: PrerollStrategy) {
        // The unchecked cast throws for any strategy other than INSERT, so callers must pass only
        // INSERT.
        val preroll = (strategy as PrerollStrategy.INSERT).preroll
        if (preroll.ads.isEmpty()) {
            // With no ads, completion is reported at once, and skipPrerolls then reports the break
            // as completed with an empty ad id.
            listeners.onPrerollInsertionComplete()
            skipPrerolls(preroll.breakId)
        } else {
            preroll.ads.map {
                buildMediaSource(
                    Uri.parse(it.url),
                    TimelineAdInfo(preroll.breakId, it.id, TimelineAdType.PREROLL)
                )
            }.run {
                // The flag is set before the sources are added, so the dynamic timeline change
                // caused by the insertion is the one that reports completion in onTimelineChanged.
                stateManager = stateManager.copy(waitingForInsertion = true)
                // Ads go in at index 0 in list order, ahead of the content.
                mediaSource.addMediaSources(0, this)
            }
        }
    }

    /**
     * Remove any prerolls currently tagged within [MediaSource].
     */
    private fun removePrerolls() {
        // Runs later on mainScope, using the window list as it stands when the coroutine runs.
        mainScope.launch {
            getPrerollIndices().takeIf { it.isNotEmpty() }?.let { prerollIndices ->
                val rangeIsSequential = prerollIndices.first() == 0 && prerollIndices.isSequential()
                if (!rangeIsSequential) {
                    Timber.w("ReExoTimeline.removePrerolls has an unexpected range of prerolls to remove.\n" +
                        "Removal will be a no-op. Investigate how these were inserted. $prerollIndices.")
                }
                if (rangeIsSequential) {
                    // The range end is exclusive, hence the +1. For example, indices [0, 1, 2]
                    // remove range 0 until 3.
                    mediaSource.removeMediaSourceRange(prerollIndices.first(), prerollIndices.last() + 1)
                }
            }
        }
    }

    /**
     * Returns indices in ascending order. The list is empty when exoInfo, the timeline or the
     * windows are null.
     */
    private suspend fun getPrerollIndices(): List<Int> =
        exoInfo()?.timeline
            ?.windows
            ?.mapIndexedNotNull { index, w ->
                if ((w.tag as? TimelineAdInfo)?.type == TimelineAdType.PREROLL) {
                    index
                } else {
                    null
                }
            }
            ?: emptyList()

    /**
     * Only reports completion of the break, with an empty ad id. It never changes mediaSource.
     */
    fun skipPrerolls(breakId: String) {
        listeners.onAdBreakCompleted(
            TimelineAdInfo(breakId, "", TimelineAdType.PREROLL)
        )
    }

    /**
     * Inserts new live midrolls into our [MediaSource]. Returns list of [MidrollInsertionResult]
     * so the caller can log what effects actually happened.
     */
    suspend fun insertLiveMidroll(
        adWorkflow: LiveMidrollWorkflow
    ): List<MidrollInsertionResult> {
        // New breaks are appended after the existing windows, or at 0 when the window count is
        // unknown.
        var insertIndex = exoInfo()?.timeline?.windows?.size ?: 0

        // Read once, before any sources are added.
        val currentPosition = timelineInfo.currentPosition()

        /**
         * On the first [LiveMidrollWorkflow], we filter out the ad breaks that don't start
         * after our current playhead position.
         */
        val adsToInsert = if (stateManager.initialLiveMidrollWorkflow) {
            // Cleared on the first call whatever the filter keeps, so every later workflow inserts
            // all of its breaks. Only clearState sets it back.
            stateManager = stateManager.copy(initialLiveMidrollWorkflow = false)
            adWorkflow.newAdBreaks.filter {
                // A break with no ads gets start zero. A break is kept only if its earliest ad
                // starts strictly after the playhead. For example, at 120 s a break starting at 90
                // s is dropped and one starting at 150 s is kept.
                when (val firstAdStartTime = it.ads.minByOrNull { ad -> ad.startTime }?.startTime ?: ReTime.ZERO_TIME) {
                    else -> firstAdStartTime > currentPosition
                }
            }
        } else {
            adWorkflow.newAdBreaks
        }

        // A break with no ads has a null earliest start, so mapNotNull skips it: it gets no
        // sources and no result.
        return adsToInsert.mapNotNull { adBreakSources ->
            adBreakSources.ads.minByOrNull { it.startTime }?.startTime?.let { startTime ->
                adBreakSources.ads.map { ad ->
                    buildMediaSource(
                        Uri.parse(ad.url),
                        TimelineAdInfo(adBreakSources.breakId, ad.id, TimelineAdType.LIVE_MIDROLL)
                    )
                }.run {
                    // Ads are added in list order at the running insert index.
                    mediaSource.addMediaSources(insertIndex, this)
                    MidrollInsertionResult(startTime, adBreakSources.breakId).also {
                        // Here `this` is the list of built sources, not the result. For example,
                        // with 5 windows, a break of 2 ads goes to indices 5 and 6, and the next
                        // break starts at 7.
                        insertIndex += this.size
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first [MediaSource] in our [ConcatenatingMediaSource] with [breakId]
     * passed in, or -1 if there is none
     */
    suspend fun getFirstAdIndexInBreak(breakId: String): Int? =
        exoInfo()?.timeline
            ?.windows
            ?.indexOfFirst { (it.tag as? TimelineAdInfo)?.breakId == breakId }

    /**
     * Inserts our new midrolls in a vod timeline, in accordance with the workflow's [ClippingStrategy].
     *
     * The content is clipped around the ad breaks, with the final result being a mix of clipped
     * content sources and ad sources in [mediaSource].
     */
    fun insertVodMidrolls(adWorkflow: VodAdWorkflow) {
        // Collects clipped content and ad sources in playback order.
        val clippedMediaSources = mutableListOf<MediaSource>()

        // Does nothing until buildConcatenatingMediaSource has stored a content source.
        contentMediaSource?.let { contentMediaSourceRef ->
            var previousBreakEndTime: ReTime = ReTime.ZERO_TIME
            // Only breaks that have ads and are not flagged preroll are used. They are sorted by
            // the start time of each break's first ad, not by its earliest ad.
            val orderedListOfWindows = mutableListOf<PlaybackWindow>()

            /**
             * Break down the full content stream into windows of [AdBreakSources] and [PlaybackWindow]s.
             */
            adWorkflow.allAdBreaks
                .filter { adBreakSources -> adBreakSources.ads.isNotEmpty() && !adBreakSources.preroll }
                .sortedBy { adBreakSources -> adBreakSources.ads.first().startTime }
                .forEach { midroll ->
                    val currentBreakStartTime = midroll.ads.first().startTime

                    // Covers content from where the previous break's content resumes up to this
                    // break. For example, VOD-strategy breaks at 60 s and 300 s yield [0, 60],
                    // ads, [60, 300], ads, then [300, end).
                    orderedListOfWindows.add(
                        PlaybackWindow.ContentWindow(
                            startPosition = previousBreakEndTime,
                            endPosition = currentBreakStartTime
                        )
                    )
                    // Stands in for the whole break. Each of its ads becomes its own source in the
                    // final pass.
                    orderedListOfWindows.add(PlaybackWindow.AdWindow(midroll))

                    /**
                     * The next content window starts at the break start, offset by the break
                     * duration unless the strategy says otherwise.
                     */
                    previousBreakEndTime = currentBreakStartTime.contentStartFromStrategy(
                        adWorkflow.clippingStrategy,
                        midroll.breakDuration
                    )
                }

            /**
             * Contiguous Content block "after last midroll"
             */
            orderedListOfWindows.add(
                PlaybackWindow.ContentWindow(
                    startPosition = previousBreakEndTime,
                    endPosition = null
                )
            )

            /**
             * And finally, we mux in our media sources
             */
            orderedListOfWindows.forEach { timelineWindow ->
                when (timelineWindow) {
                    is PlaybackWindow.ContentWindow -> {
                        // Clip bounds are given in microseconds. A null end clips to the end of
                        // the source.
                        clippedMediaSources.add(
                            ClippingMediaSource(
                                contentMediaSourceRef,
                                timelineWindow.startPosition.asMicroSeconds(),
                                timelineWindow.endPosition?.asMicroSeconds() ?: C.TIME_END_OF_SOURCE
                            )
                        )
                    }
                    is PlaybackWindow.AdWindow -> {
                        // Each ad becomes a separate source tagged VOD_MIDROLL with the break id.
                        timelineWindow.adSources.ads.map { ad ->
                            buildMediaSource(
                                sourceUri = Uri.parse(ad.url),
                                timelineAdInfo = TimelineAdInfo(
                                    timelineWindow.adSources.breakId,
                                    ad.id,
                                    TimelineAdType.VOD_MIDROLL
                                )
                            )
                        }.run {
                            clippedMediaSources.addAll(this)
                        }
                    }
                }
            }

            // Drops the last child before appending the clipped sequence. Any prerolls inserted at
            // the front stay ahead of it.
            mediaSource.removeMediaSource(mediaSource.size - 1)
            // The clipped sequence is appended at the end, in the order built above.
            mediaSource.addMediaSources(clippedMediaSources)
        }
    }

    /**
     * Content resumes at the break start when the break has zero duration or the strategy is VOD,
     * and after the break otherwise. For example, a 30 s break at 60 s resumes content at 90 s
     * under a non-VOD strategy and at 60 s under VOD.
     */
    private fun ReTime.contentStartFromStrategy(
        strategy: ClippingStrategy,
        adBreakDuration: ReTime
    ) = if (adBreakDuration == ReTime.ZERO_TIME || strategy == ClippingStrategy.VOD) {
        this
    } else {
        this + adBreakDuration
    }

    /**
     * Playback times for the current timeline, adjusted by the [TimelineOffsetStrategy].
     */
    val timelineInfo: CurrentTimelineInfo
        // Each call fetches exoInfo again, so values are computed on demand and never cached.
        get() = ExoTimelineInfo(this)

    /**
     * The raw Exo position and current window index go to the offset strategy chosen in
     * setTimelineStrategy.
     */
    internal suspend fun getCurrentPosition(exoInfo: ExoInfo?): ReTime =
        timelineOffsetStrategy.getPositionWithWindowOffsets(exoInfo?.time?.currentExoPosition, exoInfo?.timeline?.currentWindowIndex)

    internal suspend fun getBufferedPosition(exoInfo: ExoInfo?): ReTime =
        timelineOffsetStrategy.getPositionWithWindowOffsets(exoInfo?.time?.currentExoBufferedPosition, exoInfo?.timeline?.currentWindowIndex)

    internal fun getTotalBuffer(exoInfo: ExoInfo?): ReTime =
        exoInfo?.time?.totalExoBuffer.orZero()

    /**
     * Prefers the sum of all window durations. It falls back to Exo's own duration only when the
     * timeline or its windows are unavailable.
     */
    internal suspend fun getDuration(exoInfo: ExoInfo?): ReTime =
        timelineOffsetStrategy.getDurationWithWindowOffsets(
            getTimelineDuration(exoInfo) ?: exoInfo?.time?.exoDuration,
            exoInfo?.timeline?.currentWindowIndex
        )

    /**
     * Passing the window count as the end index sums every window.
     */
    private fun getTimelineDuration(exoInfo: ExoInfo?): ReTime? =
        getTimelineDurationToIndex(exoInfo, exoInfo?.timeline?.windows?.size)

    /**
     * Applies the offset strategy to any given position and window, not only the player's current
     * ones.
     */
    suspend fun calculatePlayhead(position: ReTime, activeWindow: Int): ReTime =
        timelineOffsetStrategy.getPositionWithWindowOffsets(position, activeWindow)

    /**
     * Offset of the first content window from the first parsed content PDT; zero while an ad
     * window is current.
     */
    private suspend fun getLiveOffset(): ReTime? {
        // For a tagged window the offset is zero. Otherwise it is the first untagged window's
        // start minus the stored first PDT, with each missing value counted as zero. For example,
        // a content start of 160 s and a stored PDT of 100 s give 60 s.
        val currentTag = exoInfo()?.timeline?.currentWindow?.tag
        return if (currentTag is TimelineAdInfo) {
            ReTime.ZERO_TIME
        } else {
            (exoInfo()?.timeline?.windows?.firstOrNull { (it.tag == null) }?.startTime).orZero() - stateManager.firstParsedFramesPdt.orZero()
        }
    }

    /**
     * Computes the [SeekInfo] for [seekPosition] relative to the first parsed content PDT.
     */
    suspend fun calculateSeekInfo(seekPosition: ReTime): SeekInfo? {
        // Zero until a first PDT has been stored.
        val firstParsedFramesPdt = stateManager.firstParsedFramesPdt.orZero()
        // Null when no timeline is available.
        return exoInfo()?.timeline?.let { timeline ->
            adTimelineManager.calculateSeekInfo(timeline, seekPosition, firstParsedFramesPdt)
        }
    }


    /**
     * Moves the first [MediaSource] to the end of the timeline, behind the inserted ads.
     */
    private fun moveContentToTheBack() {
        // Runs when a live midroll is entered from content, so child 0 is the content, and it
        // becomes the last child behind the ads.
        mainScope.launch {
            exoInfo()?.timeline?.windows?.size?.let { size ->
                mediaSource.moveMediaSource(0, size - 1)
            }
        }
    }

    /**
     * After a short delay, removes every [MediaSource] ahead of the last one from the front of the timeline.
     */
    private fun removeAdsFromTheFront() {
        mainScope.launch {
            // Reads the window count before waiting 2.5 s, so sources appended during the wait
            // are kept.
            val windowCount = exoInfo()?.timeline?.windows?.size
            delay(2500)
            windowCount?.let { size ->
                if (size > 2) {
                    mediaSource.removeMediaSourceRange(0, size - 1)
                } else if (size == 2) {
                    mediaSource.removeMediaSource(0)
                }
            }
        }
    }

    // -------- Exo Listeners --------

    /**
     * On dynamic timeline updates, completes a pending preroll insertion and, from the wrapped
     * timeline, stores the first content PDT and reports the seekable range.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // The flag is cleared before the event, so completion is reported only once per insertion.
        if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE && stateManager.waitingForInsertion) {
            stateManager = stateManager.copy(waitingForInsertion = false)
            listeners.onPrerollInsertionComplete()
        }
        if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) {
            // The wrapper is built asynchronously. The first PDT is stored before the range is
            // reported because reportSeekableRangeChange reads it.
            mainScope.launch {
                timeline.buildTimelineWrapper(null).let { wrapperizedTimeline ->
                    storeFirstParsedFramePdt(wrapperizedTimeline)
                    reportSeekableRangeChange(wrapperizedTimeline)
                }
            }
        }
    }

    /**
     * Discontinuity reasons are used to update our logic on ad state, since they mark
     * transitions between ads & content.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        // Period transitions and seeks both go through the same window comparison.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            checkNewPeriodForEvents()
        }
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            checkNewPeriodForEvents()
        }
        if (reason == Player.DISCONTINUITY_REASON_INTERNAL) {
            // Internal discontinuities are only counted and never change ad state.
            listeners.onDiscontinuityCount()

        }
    }

    /**
     * Compare current window to index of last window we kept track of, as well as last window tag and
     * castable to possible [TimelineAdInfo]. Based off these comparisons, we determine what ad state
     * change occurred to trigger this playback period change. We then take the appropriate [listeners]
     * action
     */
    private fun checkNewPeriodForEvents() {
        mainScope.launch {
            // The index and the tag come from two separate exoInfo calls.
            val newCurrentWindowIndex = exoInfo()?.timeline?.currentWindowIndex
            val newCurrentWindowTag: Any? = exoInfo()?.timeline?.currentWindow?.tag

            // When neither the index nor the tag changed, nothing is reported, for example after a
            // seek within the same window.
            if (newCurrentWindowIndex != stateManager.currentWindowIndex || newCurrentWindowTag != stateManager.currentWindowTag) {
                // From an ad to content: the last ad and its break complete. Prerolls are removed,
                // and live midroll ads are removed from the front after a delay. VOD midroll
                // sources stay in place.
                if (newCurrentWindowTag == null) { // (new) Null -- previous was an ad...
                    (stateManager.currentWindowTag as? TimelineAdInfo)?.let {
                        // Track events on last seen TimelineAdInfo so we can write back the correct ad / break ids for events
                        listeners.onAdCompleted(it)
                        // The break id is taken from the last ad seen, so the event carries the
                        // ids of the break just left.
                        listeners.onAdBreakCompleted(it)
                        if (it.type == TimelineAdType.PREROLL) {
                            removePrerolls()
                        } else if (it.type == TimelineAdType.LIVE_MIDROLL) {
                            removeAdsFromTheFront()
                        }
                    }
                } else if (newCurrentWindowTag is TimelineAdInfo) { // (new) ad tag -- previous could have been null or an ad...
                    // From content, the break and the ad start. From another ad, only the previous
                    // ad completes and the new one starts, even if the break id differs.
                    stateManager.currentWindowTag.let {
                        if (it == null) {
                            //onAdBreakStarted event is fired the first time we encounter an ad break
                            listeners.onAdBreakStarted(newCurrentWindowTag)
                            listeners.onAdStarted(newCurrentWindowTag)

                        } else if (it is TimelineAdInfo) {
                            //if previous window was an ad we complete the previous ad
                            listeners.onAdCompleted(it)
                            listeners.onAdStarted(newCurrentWindowTag)
                        }
                        // Reordering happens only when a live midroll is entered from content, not
                        // when moving between ads.
                        if (newCurrentWindowTag.type == TimelineAdType.LIVE_MIDROLL && it == null) {
                            // Entering a live midroll from content: move the content behind the inserted ads.
                            moveContentToTheBack()
                        }
                    }
                }
                // Stored even when no event fired, for example when the tag is neither null nor
                // TimelineAdInfo, so the next comparison starts from this window.
                stateManager = stateManager.copy(
                    currentWindowIndex = newCurrentWindowIndex,
                    currentWindowTag = newCurrentWindowTag
                )
            }
        }
    }

    /**
     * Stores the start time of our first content Window, if not already known.
     */
    private fun storeFirstParsedFramePdt(timelineWrapper: TimelineWrapper) {
        // Captured once. Only clearState allows it to be captured again.
        if (stateManager.firstParsedFramesPdt == null) {
            timelineWrapper.windows
                ?.firstOrNull { (it.tag == null) }
                ?.startTime
                ?.let { firstParsedFramesPdt ->
                    stateManager = stateManager.copy(
                        firstParsedFramesPdt = firstParsedFramesPdt
                    )
                }
        }
    }

    /**
     * Finds a window with no Ad in the tag field, then computes the seek range & duration events
     */
    private fun reportSeekableRangeChange(timelineWrapper: TimelineWrapper) {
        // Only an empty window list returns early. Null windows still report a range based on zero
        // values.
        if (timelineWrapper.windows?.isEmpty() == true) {
            return
        }
        val centralizer = stateManager.firstParsedFramesPdt.orZero()
        // Content duration is the first content window's start minus the first PDT. For example,
        // 160 s minus 100 s gives 60 s, and each missing value counts as zero.
        var endingPdt = timelineWrapper.windows?.firstOrNull { (it.tag == null) }?.startTime

        val contentDuration: ReTime = endingPdt.orZero() - centralizer

        // The manager built for the current stream type computes the range from the duration, the
        // PDT and the windows.
        adTimelineManager.seekableRangeChange(contentDuration, centralizer, timelineWrapper).run {
            listeners.onSeekableRangeChanged(this.start, this.endInclusive)
            // The range end is reported as the duration.
            listeners.onDurationChanged(this.endInclusive) // The end of the seekable range is reported as the duration
        }
    }
}
