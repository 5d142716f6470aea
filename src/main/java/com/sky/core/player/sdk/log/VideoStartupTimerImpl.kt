/*
 * Records video-startup events and turns them into per-stage durations for logging and reporting.
 * `log`, `flush` and `setPrefetchEvents` each launch a coroutine that takes the same mutex, so
 * changes to the event queue, the prefetch class queue and `vstItems` run one at a time. `log`
 * appends an event and records the time since the first event of its class. `flush` builds a
 * summary string from the queued events, stores the totals in `vstItems` and then clears both
 * queues. `getVstTotals` exposes `vstItems`, which keeps its keys across flushes and overwrites
 * them on repeat.
 */
package com.sky.core.player.sdk.log

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.sessionController.PrecursorSessionState
import com.sky.core.player.sdk.util.ignoreMutexUnlockErrors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.TimeZone
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

class VideoStartupTimerImpl(kodein: DI) : VideoStartupTimer {

    private companion object {
        private val sdf = SimpleDateFormat("HH:mm:ss.SSS")
        /**
         * Formatting in GMT makes a millisecond duration print as elapsed time, so 1500 prints as
         * 00:00:01.500, while `sdf` shows wall-clock time in the default zone.
         */
        private val gmtSDF = SimpleDateFormat("HH:mm:ss.SSS").apply { timeZone = TimeZone.getTimeZone("GMT") }

        // Null when there are no events or the first and last event are the same
        private fun distinctEnds(list: List<Event>): List<Event>? {
            return if (list.isEmpty() || list.last() == list.first()) null else list
        }
    }

    /**
     * Adding a fresh `Job` gives these coroutines a job with no parent, so cancelling the injected
     * scope's own job does not cancel them.
     */
    private val asyncCoroutineScope: CoroutineScope =
        kodein.direct.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") + Job()
    private val videoStartupTimerMutex = Mutex()

    private var vstOutput: String? = null
    private var vstItems = mutableMapOf<String, Long>()

    //Queue of vst events, truncated innately via flush.
    private val events: Queue<Event> = LinkedList()

    //Queue of prefetch events, truncated innately via flush.
    private val prefetchEvents: Queue<Class<*>> = LinkedList()

    /**
     * Collects queued events whose runtime class is exactly `eventClass`, in queue order;
     * subclasses do not match.
     */
    private fun events(eventClass: Class<*>): List<Event> {
        val list = mutableListOf<Event>()
        events.forEach {
            if (it::class.java == eventClass) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Sums each end's timestamp minus the latest start before it, so start 100, end 150, start
     * 200, end 260 gives 50 + 60 = 110. A single event, or none, gives 0.
     */
    private fun accumulatedDelta(eventClass: Class<*>): Long {
        var totalDelta = 0L
        var multiStart = 0L
        distinctEnds(events(eventClass))?.forEach {
            when {
                it.isStart() -> {
                    multiStart = it.timestamp
                }
                it.isEnd() -> {
                    totalDelta += (it.timestamp - multiStart)
                }
                else -> {}
            }
        }
        return totalDelta
    }

    private fun delta(eventClass: Class<*>): Long {
        // When the class has distinct first and last events, this returns the span from the first
        // to the last entry of the whole `events` queue; otherwise it returns 0.
        return distinctEnds(events(eventClass))?.let { events.last().timestamp - events.first().timestamp } ?: 0L
    }

    internal fun formatTimestamp(timestamp: Long): String {
        return gmtSDF.format(Date(timestamp))
    }

    /**
     * Rounds amount/total as a percent, so 30 of 120 gives 25; a zero total gives 0 and avoids
     * division by zero.
     */
    private fun percentage(amount: Long, total: Int): Long {
        return if (total == 0) {
            0L
        } else {
            ((amount.toDouble() / total.toDouble()) * 100.0).let {
                if (it.isNaN()) {
                    0L
                } else {
                    it.roundToLong()
                }
            }
        }
    }

    /**
     * For each prefetch class and group, this sets the first end's timestamp to the first start's
     * timestamp, so that pair adds nothing to `accumulatedDelta`. Groups with no start are
     * skipped.
     */
    private fun resetPrefetchTimestamps() {
        prefetchEvents.forEach { eventClass ->
            events
                .filter { it::class.java == eventClass }
                .groupBy { it.groupName }
                .forEach next@{ (_, events) ->
                    val firstTimestamp = events.firstOrNull { it.isStart() }?.timestamp ?: return@next
                    events.firstOrNull { it.isEnd() }?.timestamp = firstTimestamp
                }
        }
    }

    override fun log(event: Event) {
        // UNDISPATCHED starts the body at once on the caller's thread, so it may suspend only
        // while waiting for the mutex.
        asyncCoroutineScope.launch(ignoreMutexUnlockErrors, CoroutineStart.UNDISPATCHED) {
            videoStartupTimerMutex.withLock {
                // Add the time and item to our log
                events.offer(event)

                try {
                    // work out the change in time between events we log
                    val totalTime = event.timestamp - events.first().timestamp
                    // `find` returns the earliest queued event of this class, which is the new
                    // event itself when it is the first of its kind, so `eventTime` is 0 and
                    // `vstItems` is left unchanged.
                    val eventTime = events.find { it::class.java == event::class.java }
                        ?.let { event.timestamp - it.timestamp } ?: 0L
                    val systemTime = sdf.format(Date(event.systemTime))
                    CvLog.d("CVSDKLogger") {
                        "event logged :\n${event.groupName} : $systemTime +${formatTimestamp(eventTime)}, Total time : ${formatTimestamp(totalTime)}"
                    }

                    if (eventTime > 0) {
                        vstItems[event.groupName] = eventTime
                    }
                } catch (e: Exception) {
                    CvLog.e("CVSDKLogger", e) { "Failed to log event" }
                }
            }
        }
    }

    override fun flush(callback: () -> Unit) {
        asyncCoroutineScope.launch(ignoreMutexUnlockErrors, CoroutineStart.UNDISPATCHED) {
            videoStartupTimerMutex.withLock {
                resetPrefetchTimestamps()

                if (events.isNotEmpty()) {
                    // Total VST is the session span minus the accumulated monitoring time. For
                    // example, a 5000 ms session with 1200 ms of monitoring reports 3800 ms.
                    val vstTotalTime = delta(Event.Session::class.java)

                    val monitoringDelta = accumulatedDelta(Event.Monitoring::class.java)
                    val adjustedVstTotalTime = vstTotalTime - monitoringDelta
                    val outputBuilder =
                        StringBuilder("Stats :\nTotal VST : ${formatTimestamp(adjustedVstTotalTime)}\n").apply {
                            // Each remaining class is listed once, in the order of its first
                            // appearance, with its share of the summed accumulated deltas of these
                            // classes.
                            val noMonitoringEvents = events.filter {
                                it !is Event.Session && it !is Event.Monitoring
                            }

                            val distinctNoMonitoringEvents =
                                noMonitoringEvents.distinctBy { it::class.java }

                            val distinctNonMonitoringEventsDeltaSum =
                                distinctNoMonitoringEvents.sumBy { accumulatedDelta(it::class.java).toInt() }

                            distinctNoMonitoringEvents.forEach {
                                val eventTime = accumulatedDelta(it::class.java)
                                val abc = percentage(eventTime, distinctNonMonitoringEventsDeltaSum)
                                append("${it.groupName} : ${formatTimestamp(eventTime)} - $abc%\n")
                            }

                            append("Not monitoring : ${formatTimestamp(monitoringDelta)}")
                        }
                    val output = outputBuilder.toString()
                    CvLog.d("CVSDKLogger") { output }
                    vstOutput = output

                    vstItems += "Not monitoring" to monitoringDelta
                    vstItems += "Total VST" to adjustedVstTotalTime

                    events.clear()
                    prefetchEvents.clear()
                }

                // The callback runs even when there were no events to summarise, and only after
                // the lock has been taken.
                callback()
            }
        }
    }

    override fun getVstTotals(): List<VideoStartupTimeDataItem> {
        return vstItems.map { VideoStartupTimeDataItem(it.key, it.value) }
    }

    override fun setPrefetchEvents(events: Queue<PrecursorSessionState>) {
        asyncCoroutineScope.launch(ignoreMutexUnlockErrors, CoroutineStart.UNDISPATCHED) {
            videoStartupTimerMutex.withLock {
                // Precursor states with no matching event class map to null and are dropped.
                prefetchEvents.addAll(events.mapNotNull { it.toVSTEventClass() })
            }
        }
    }

    private fun PrecursorSessionState.toVSTEventClass(): Class<*>? {
        return when (this) {
            PrecursorSessionState.AddonManagerInitStart -> Event.Addon::class.java
            PrecursorSessionState.MakingPlayoutRequest -> Event.OVP::class.java
            PrecursorSessionState.ActivatingDrm -> Event.DRM::class.java
            PrecursorSessionState.FetchingAds -> Event.Ads::class.java
            else -> null
        }
    }
}
