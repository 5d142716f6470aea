/*
 * Turns metalist responses and errors into CdnMetalistEvent values pushed into one shared flow
 * that listeners collect. Call setStreamParameters before emitSuccess, because timeline times are
 * converted with the stored stream start and live flag; emitError needs no setup. For live
 * streams, epoch-second times become offsets in seconds from the stream start, and on-demand times
 * pass through unchanged. Timeline events missing an id, start, end or persistent flag are
 * dropped.
 */
package com.sky.core.player.sdk.liveactions

import androidx.media3.common.C
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCue
import com.sky.core.player.sdk.cvcue.CvCueType
import com.sky.core.player.sdk.data.CdnMetalistResponse
import com.sky.core.player.sdk.data.TimelineEvent
import com.sky.core.player.sdk.util.getSecondsToMillis

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class CdnMetalistServiceEmitterImpl : CdnMetalistServiceEmitter {

    /**
     * Read only when isLive is true, and it keeps this default until setStreamParameters runs.
     */
    private var streamStartTimeMs: Long = C.TIME_UNSET
    private var isLive: Boolean = true
    /**
     * With no replay and no extra buffer, emit suspends until every current subscriber takes the
     * event. Events emitted while nothing collects are not kept.
     */
    private val serviceResponseFlow = MutableSharedFlow<CdnMetalistEvent>(onBufferOverflow = BufferOverflow.SUSPEND)
    /**
     * Formats only the clock time, in the device's default time zone, for the debug log.
     */
    private val dateFormatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    private fun toCvCue(event: TimelineEvent, streamStartTimeMs: Long, isLive: Boolean): CvCue? {
        // If any of these four fields is null, the event yields null, and mapNotNull in
        // emitSuccess drops it.
        if (event.id != null && event.startTimeSeconds != null && event.endTimeSeconds != null && event.persistent != null) {
            val cvCue = CvCue(
                id = event.id,
                type = CvCueType.LiveAction,
                startTime = toStreamTimeSeconds(event.startTimeSeconds, streamStartTimeMs, isLive),
                endTime = toStreamTimeSeconds(event.endTimeSeconds, streamStartTimeMs, isLive),
                data = event.data,
                persistent = event.persistent,
                0L
            )
            // Live times are epoch seconds, so the log shows them as wall-clock times next to the
            // converted cue.
            if (isLive) {
                val startDate = dateFormatter.format(
                    Date(
                        event.startTimeSeconds.toLong().getSecondsToMillis()
                    )
                )
                val endDate = dateFormatter.format(
                    Date(
                        event.endTimeSeconds.toLong().getSecondsToMillis()
                    )
                )
                CvLog.d(tag = "CdnMetalistService") { "Live action cue $cvCue (start: $startDate, end: $endDate)" }
            }
            return cvCue
        }
        return null
    }

    private fun toStreamTimeSeconds(
        timeSeconds: Long,
        streamStartTimeMs: Long,
        isLive: Boolean
    ): Long {
        if (!isLive) return timeSeconds

        val timeMs = Date(timeSeconds.getSecondsToMillis()).time
        // An event before the stream start maps to -1. For example, a start of 1,000,000 ms and an
        // event at 1,005 s give 1,005,000 - 1,000,000 = 5,000 ms, which is 5 s.
        return if (streamStartTimeMs > timeMs) -1L
        else timeMs
            .minus(streamStartTimeMs)
            .toDuration(DurationUnit.MILLISECONDS)
            .inWholeSeconds
    }

    override suspend fun emitError(cdnMetalistEventError: CdnMetalistEvent.Error) {
        serviceResponseFlow.emit(cdnMetalistEventError)
    }

    override suspend fun emitSuccess(cdnMetalistResponse: CdnMetalistResponse) {
        // Uses the stored stream parameters, so a response converted before setStreamParameters
        // sees the defaults.
        val cvCues: List<CvCue> = cdnMetalistResponse.timelineEvents.mapNotNull { toCvCue(it, this.streamStartTimeMs, isLive) }

        val successResponse = CdnMetalistEvent.Success(
            liveEvents = cvCues,
            capInstructions = cdnMetalistResponse.globalConfigs.capInstructions
        )

        serviceResponseFlow.emit(successResponse)
    }

    /**
     * Returns the shared flow itself, so each collector sees only events emitted after it starts
     * collecting.
     */
    override fun listen(): Flow<CdnMetalistEvent> {
        return serviceResponseFlow
    }

    override fun setStreamParameters(streamStartTimeMs: Long, isLive: Boolean) {
        this.streamStartTimeMs = streamStartTimeMs
        this.isLive = isLive
    }
}
