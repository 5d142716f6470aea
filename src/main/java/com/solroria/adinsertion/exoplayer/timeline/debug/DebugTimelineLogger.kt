/*
 * Dumps a snapshot of the player state to Timber. The snapshot holds the raw player times, the
 * current and available windows, and the times ReExoTimeline reports for the same info. Snapshots
 * come from two paths: a polling loop on mainScope, and listener callbacks that each launch
 * debugLog with the event as the reason. Both paths write lastLoggingStartMs, and the poll loop
 * reads it to skip a poll that lands too soon after any other log. Output is nested with braces
 * and indentation so each block reads as a tree.
 */
package com.solroria.adinsertion.exoplayer.timeline.debug

import com.solroria.adinsertion.exoplayer.timeline.ExoInfo
import com.solroria.adinsertion.exoplayer.timeline.ExoTimeWrapper
import com.solroria.adinsertion.exoplayer.timeline.ReExoTimeline
import com.solroria.adinsertion.exoplayer.timeline.ReExoTimelineListener
import com.solroria.adinsertion.exoplayer.timeline.TimelineAdInfo
import com.solroria.adinsertion.exoplayer.timeline.WindowWrapper
import com.solroria.common.time.ReTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * DebugTimelineLogger - While you could use the ReExoTimelineListener to plugin your own log purpose, if need
 * be do it quick and dirty and get a snapshot from the current player state through out the duration
 */
internal class DebugTimelineLogger(private val reExoTimeline: ReExoTimeline, private val mainScope: CoroutineScope) : ReExoTimelineListener {
    // Timing Helpers
    private var lastLoggingStartMs = 0L

    /**
     * The loop never ends on its own and runs until mainScope is cancelled. Each call starts
     * another independent loop.
     */
    fun startPollingDebugLogger() {
        mainScope.launch {
            while (true) {
                val startTimeMs = System.currentTimeMillis()
                val timeDiffSinceLastLog = startTimeMs - lastLoggingStartMs
                // For example, if an event log started at 10,000 ms and the poll wakes at 10,150
                // ms, the difference of 150 is not above 200, so this poll is skipped and the loop
                // waits another 2000 ms.
                if (timeDiffSinceLastLog > MINIMUM_POLLING_TIME_MS)
                    debugLog("Polling", startTimeMs)

                // Re-poll
                delay(POLLING_DELAY_MS)
            }
        }
    }

    // IO Operations - Basically Functions that require suspend that you migth want to run within the context of IO
    internal suspend fun debugLog(reason: String, startTimeMs: Long = System.currentTimeMillis()) {
        // This is set before any logging, so both the poll gap check and the duration logged at
        // the end count from this start.
        lastLoggingStartMs = startTimeMs

        // Current State
        logd("Logging ExoPlayerInfo For Reason: $reason")

        // When exoInfo() returns null, only the null line is logged, and the reported-time block
        // is skipped as well.
        reExoTimeline.exoInfo()?.run {
            logd("ExoTimeWrapperInfo:", indentLevel = 1)
            logTime(this.time, 2)
            logd("ExoTimelineWrapperInfo:", indentLevel = 1)
            // The timeline is kept in a local so it stays reachable by name inside the nested run,
            // where this refers to the window.
            val timeline = timeline
            timeline.currentWindow?.run {
                logd("Current ExoPlayer Window is @ index: ${timeline.currentWindowIndex}", indentLevel = 2)
                logWindow(this, 3)
            } ?: logd("Current ExoPlayer Window is null.", indentLevel = 3)

            logd("ExoPlayer Available Windows:", indentLevel = 2)
            // Debug Windows
            timeline.windows?.run {
                // The index i is the list position, logged as a header at level 3 above each
                // window block at level 4.
                forEachIndexed { i, window ->
                    logd("Window @Index: $i", indentLevel = 3)
                    logWindow(window, 4)
                }
            } ?: logd("Available ExoPlayer Windows are null.", indentLevel = 3)
            // Reported Time
            logd("Reported Timeline Info:", indentLevel = 1)
            // The same exoInfo snapshot is passed on so the reported values line up with the raw
            // values logged above.
            logReportedTime(reExoTimeline, this, 2)
        } ?: logd("ExoPlayerInfo is null.", indentLevel = 1)

        // Log Time Took
        val logDuration = System.currentTimeMillis() - startTimeMs
        // The duration includes any time spent suspended inside logReportedTime.
        logd("Logging took $logDuration ms.")
    }

    private fun logTime(time: ExoTimeWrapper, indentLevel: Int) {
        logd("{", indentLevel = indentLevel)
        logd("currentExoPosition: ${time.currentExoPosition}", indentLevel = indentLevel + 1)
        logd("currentExoBufferedPosition: ${time.currentExoBufferedPosition}", indentLevel = indentLevel + 1)
        logd("totalExoBuffer: ${time.totalExoBuffer}", indentLevel = indentLevel + 1)
        logd("exoDuration: ${time.exoDuration}", indentLevel = indentLevel + 1)
        logd("}", indentLevel = indentLevel)
    }

    private fun logWindow(window: WindowWrapper, indentLevel: Int) {
        // Base
        logd("{", indentLevel)
        logd("tag: ${window.tag}", indentLevel + 1)
        logd("startTime: ${window.startTime}", indentLevel + 1)
        logd("endTime: ${window.endTime}", indentLevel + 1)
        logd("duration: ${window.duration}", indentLevel + 1)
        logd("}", indentLevel)
    }

    internal suspend fun logReportedTime(reExoTimeline: ReExoTimeline, exoInfo: ExoInfo, indentLevel: Int) {
        // Base
        logd("{", indentLevel)
        with (reExoTimeline) {
            // Each getter receives the same exoInfo instead of reading the player again.
            logd("reportedCurrentTime: ${this.getCurrentPosition(exoInfo)}", indentLevel + 1)
            logd("reportedBufferedTime: ${getBufferedPosition(exoInfo)}", indentLevel + 1)
            logd("reportedTotalBuffer: ${this.getTotalBuffer(exoInfo)}", indentLevel + 1)
            logd("reportedDuration ${this.getDuration(exoInfo)}", indentLevel + 1)
        }
        logd("}", indentLevel)
    }

    /**
     * Timber logger helper.
     */
    private fun logd(msg: String, indentLevel: Int = 0) {
        // Build Padding
        val paddingSB = StringBuilder()
        val charSpace = " "
        // Padding is four spaces per level, so level 2 gives eight spaces.
        for (i in 0 until (indentLevel * 4)) {
            paddingSB.append(charSpace)
        }

        // prependIndent pads every line of msg, so multi-line values such as an ad info string
        // stay aligned.
        val debugMsg = msg.prependIndent(paddingSB.toString())

        Timber.d(debugMsg)
    }

    // Attachment functions so that you don't have to manually call debugLog for everything
    override fun onPrerollInsertionComplete() {
        // Each callback launches its own coroutine and returns without waiting. Every launched log
        // resets lastLoggingStartMs, which delays the next poll.
        mainScope.launch { debugLog("PrerollInsertionComplete") }
    }

    override fun onAdStarted(adInfo: TimelineAdInfo) {
        mainScope.launch { debugLog("AdStarted - $adInfo") }
    }

    override fun onAdCompleted(adInfo: TimelineAdInfo) {
        mainScope.launch { debugLog("AdCompleted - $adInfo") }
    }

    override fun onAdBreakStarted(adInfo: TimelineAdInfo) {
        mainScope.launch { debugLog("AdBreakStarted - $adInfo") }
    }

    override fun onAdBreakCompleted(adInfo: TimelineAdInfo) {
        mainScope.launch { debugLog("AdBreakCompleted - $adInfo") }
    }

    override fun onSeekableRangeChanged(start: ReTime, end: ReTime) {
        mainScope.launch { debugLog("SeekableRangeChanged ($start, $end)") }
    }

    override fun onDurationChanged(duration: ReTime) {
        mainScope.launch { debugLog("DurationChanged - $duration") }
    }

    override fun onDiscontinuityCount() {
        mainScope.launch { debugLog("DiscontinuityCount") }
    }

    /**
     * Polls run every 2000 ms plus logging time. The 200 ms threshold only suppresses a poll that
     * lands right after an event log.
     */
    companion object {
        // Misc Helpers
        private const val MINIMUM_POLLING_TIME_MS = 200L
        private const val POLLING_DELAY_MS = 2000L
    }
}
