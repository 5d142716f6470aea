/*
 * Turns playhead, seek, ad break and session events into Adobe chapter start, end and skip calls,
 * using a ChapterList to map positions to chapters. Ad break ends, seeks and playhead updates near
 * a chapter start all arm one pending trigger position. The next playhead update at or past that
 * position tracks the chapter found there and clears the trigger. A chapter change first closes
 * the open chapter as ended or skipped and then starts the new one, so at most one chapter is open
 * at a time.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatAnalyticsProvider.ChapterData
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatWrapper
import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal abstract class BaseChapterTracker(
    private val chapterList: ChapterList,
    private val chapterDataFactory: ChapterDataFactory,
    private val adobeWrapper: AdobeMediaHeartbeatWrapper,
) : ChapterTracker {

    /**
     * Holds the open chapter across an SSAI release, which empties the list, so that
     * onSessionDidRetry can restore it.
     */
    private var chapterPriorToRetry: ChapterData? = null
    /**
     * The chapter Adobe was told has started and not yet ended or skipped; null while no chapter
     * is open.
     */
    private var currentChapter: ChapterData? = null

    /**
     * The pending trigger position in milliseconds; null when nothing is armed.
     */
    private var playheadPosWhichTriggersOneTimeChapterTracking: Long? = null
    /**
     * Updated even during ads and seeks, because onNativePlayerWillSeek measures seek distance
     * from it.
     */
    private var currentContentTimeInMillis: Long = 0
    /**
     * Chooses skipped over ended for the next chapter that is closed; each tracking call consumes
     * it and resets it to false.
     */
    private var shouldReportSkipOnNextTracking: Boolean = false

    protected var isSeeking: Boolean = false
        private set
    protected var isInAdBreak: Boolean = false
        private set
    /**
     * Subclasses can set this; while true, playhead updates neither fire nor arm a trigger.
     */
    protected var ignorePlayheadUpdates: Boolean = false

    override fun onSessionEndAfterContentFinished() {
        trackCurrentChapterFinish()
    }

    override fun onSSAISessionReleased() {
        chapterList.reset(chapterStartTimes = emptyList())
        chapterPriorToRetry = currentChapter
        currentChapter = null
    }

    override fun onSessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        options: CommonSessionOptions?,
        mode: RetryMode,
    ) {
        currentChapter = chapterPriorToRetry
    }

    override fun onPlaybackCurrentTimeChangedWithoutSSAI(currentContentTimeInMillis: Long) {
        this.currentContentTimeInMillis = currentContentTimeInMillis
        if (!isInAdBreak && !isSeeking && !ignorePlayheadUpdates) {
            playheadPosWhichTriggersOneTimeChapterTracking?.also { triggeringPos ->
                if (currentContentTimeInMillis >= triggeringPos) {
                    /*
                     * The playhead has reached the pending trigger position (set e.g. after an AD break
                     * or a seek), so the chapter at the current position is tracked once.
                     */
                    trackChapterAt(currentContentTimeInMillis)
                    playheadPosWhichTriggersOneTimeChapterTracking = null
                }
            } ?: run {
                /*
                 * If the playhead is within 100ms of a chapter start, sets the
                 * playheadPosWhichTriggersOneTimeChapterTracking field so that the chapter is tracked
                 * once the playhead has moved past that window.
                 */
                val newSafePos = coerceToSafePosAfterChapterBoundary(currentContentTimeInMillis)
                if (currentContentTimeInMillis != newSafePos) {
                    playheadPosWhichTriggersOneTimeChapterTracking = newSafePos
                }
            }
        }
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // The open chapter is closed before the flag is set, so the ad break never counts as
        // chapter time.
        trackCurrentChapterFinish()
        isInAdBreak = true
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        isInAdBreak = false
        // Content resumes where the break began, so the trigger is placed there and moved past any
        // nearby chapter start.
        trackChapterWhenPlayheadSafelyCrossesPos(adBreak.startTime)
    }

    override fun onNativePlayerWillSeek(position: Long) {
        isSeeking = true
        // Seeks shorter than 2000 ms count as close; for example, from 10000 to 11500 is close,
        // and from 10000 to 30000 is not.
        val isCloseSeek = abs(position - currentContentTimeInMillis) < 2.seconds.inWholeMilliseconds
        // Lazy, so the chapter search runs only for close seeks; a backward seek makes the range
        // empty and gives false.
        val isForwardSeekOverChapterBoundary = lazy {
            chapterList.findNearestChapterStart(currentContentTimeInMillis)
                ?.let { it in currentContentTimeInMillis..position }
                ?: false
        }
        // For example, with a chapter start at 11000, a seek from 10000 to 11500 reports ended;
        // any long or backward seek reports skipped.
        shouldReportSkipOnNextTracking = !isCloseSeek || !isForwardSeekOverChapterBoundary.value
        trackChapterWhenPlayheadSafelyCrossesPos(position)
    }

    override fun onNativePlayerDidSeek(position: Long) {
        isSeeking = false
        // only arm a new trigger position if none is pending
        if (playheadPosWhichTriggersOneTimeChapterTracking == null) {
            shouldReportSkipOnNextTracking = false
            trackChapterWhenPlayheadSafelyCrossesPos(position)
        }
    }

    protected fun trackChapterWhenPlayheadSafelyCrossesPos(position: Long) {
        playheadPosWhichTriggersOneTimeChapterTracking = coerceToSafePosAfterChapterBoundary(position)
    }

    protected fun trackCurrentChapterFinish() {
        trackChapterAt(null, reportSkip = shouldReportSkipOnNextTracking)
        shouldReportSkipOnNextTracking = false
    }

    protected fun trackChapterAt(position: Long) {
        trackChapterAt(position, reportSkip = shouldReportSkipOnNextTracking)
        shouldReportSkipOnNextTracking = false
    }

    protected fun isTrackingAnyChapter(): Boolean = currentChapter != null

    /**
     * A null position matches no chapter, so the open chapter is closed and nothing new is
     * started.
     */
    private fun trackChapterAt(position: Long?, reportSkip: Boolean) {
        val newChapter = position?.let {
            chapterList.findChapterAtPos(it)?.toChapterData()
        }
        // Depends on ChapterData equality, so repeated updates inside the same chapter send no
        // Adobe calls.
        if (newChapter != currentChapter) {
            currentChapter?.also {
                if (reportSkip) {
                    adobeWrapper.trackChapterSkipped(it)
                } else {
                    adobeWrapper.trackChapterEnded(it)
                }
            }
            newChapter?.also {
                adobeWrapper.trackChapterStart(it)
            }
            currentChapter = newChapter
        }
    }

    /**
     * Keeps tracking out of the 100 ms window around the nearest chapter start; with a start at
     * 60000, position 59950 gives 60100 and 61000 is returned unchanged.
     */
    private fun coerceToSafePosAfterChapterBoundary(position: Long): Long {
        val nearestChapterStart = chapterList.findNearestChapterStart(position)
        // without a chapter start the range overflows to an empty one
        val deadZone = (nearestChapterStart ?: Long.MIN_VALUE).run {
            (this - 100)..(this + 100)
        }
        return if (position in deadZone) deadZone.last else position
    }

    private fun ChapterList.ChapterPosData.toChapterData() = chapterDataFactory.createChapter(
        chapterNumber = chapterNumber,
        chapterStartTime = chapterStartTime,
        chapterLength = chapterLength,
    )

    interface ChapterDataFactory {
        fun createChapter(
            chapterNumber: Int,
            chapterStartTime: Duration,
            chapterLength: Duration?,
        ): ChapterData
    }

    companion object
}
