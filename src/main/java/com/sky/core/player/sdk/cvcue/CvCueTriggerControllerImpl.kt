/*
 * Keeps the registered cue triggers in a concurrent queue and fires them as playhead ranges are
 * reported. Each notify marks entry or exit on the cue wrapper at once, then launches onStart or
 * onEnd on the given scope. An ended non-persistent deregisterable trigger is removed by id inside
 * its coroutine. The last
 * reported range is remembered. With it, register can start a trigger right away, and
 * shiftCueRegistrationStartTimeIfNeeded can move a late cue's start to the playhead.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.trigger.CvCueTrigger
import com.sky.core.player.sdk.util.getSecondsToMillis
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.ranges.LongRange
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CvCueTriggerControllerImpl(
    private val scope: CoroutineScope
) : CvCueTriggerController {

    /**
     * Null until the first notify. While it is null, register never starts a trigger immediately
     * and no start time is shifted.
     */
    private var lastReportedPlayheadRange: LongRange? = null
    /**
     * Coroutines launched on scope remove entries while other code iterates. This queue's
     * iterators are weakly consistent, so they do not throw ConcurrentModificationException.
     */
    override val playheadTriggers: ConcurrentLinkedQueue<CvCueTrigger> = ConcurrentLinkedQueue()

    /**
     * Whether the trigger of the given wrapper is removed once it has ended
     */
    internal fun shouldRemove(wrapper: CvCueWrapper): Boolean =
        !wrapper.isPersistent && wrapper is CvCueWrapper.Deregisterable

    /**
     * Not implemented; the passed triggers are ignored.
     *
     * @param playheadTriggers the [CvCueTrigger] list
     */
    override fun addAll(playheadTriggers: List<CvCueTrigger>) {
    }

    /**
     * Adds a trigger to the playhead queue.
     *
     * @param playheadTrigger the [CvCueTrigger]
     * @return True if the trigger was successfully added
     */
    override fun add(playheadTrigger: CvCueTrigger): Boolean {
        // The queue is unbounded, so add returns true. Duplicate ids are rejected earlier, by
        // isCueValid.
        return playheadTriggers.add(playheadTrigger)

    }

    override fun clearAllTriggers() {
        // lastReportedPlayheadRange is not reset, so a trigger registered later may still start
        // immediately.
        playheadTriggers.clear()
    }

    override fun isCueValid(cvCue: CvCue): Boolean {
        if (cvCue.id.isBlank()) return false
        // Times must be non-negative and end must be strictly after start. For example, 10..10 and
        // 5..3 are both rejected.
        if (cvCue.startTime < 0 ||
            cvCue.endTime < 0 ||
            cvCue.startTime == cvCue.endTime ||
            cvCue.endTime < cvCue.startTime
        ) {
            return false
        }
        // A cue with the same ID must not already be registered
        return playheadTriggers.none { it.cvCueWrapper.id == cvCue.id }
    }

    /**
     * Removes a trigger at the passed id
     *
     * @param cvCueId The id of the trigger to remove
     * @return True if a trigger was removed; false otherwise
     */
    fun remove(cvCueId: String): Boolean {
        // Only the first trigger with that id is removed. An unknown id returns false.
        playheadTriggers.find { it.cvCueWrapper.id == cvCueId }?.let { cvCueTrigger ->
            return playheadTriggers.remove(cvCueTrigger)
        } ?: return false
    }

    /**
     * Registers the passed trigger logically depending upon the current playhead range
     * of the trigger.
     *
     * @param cvCueTrigger The trigger to register for notification/triggering.
     * @return True if the trigger was successfully registered
     */
    override fun register(cvCueTrigger: CvCueTrigger): Boolean {
        // Add the trigger to the queue before checking whether it needs start triggering
        add(cvCueTrigger)

        // Trigger the start immediately if the last reported playhead is already inside the cue range
        lastReportedPlayheadRange?.let { previousPlayheadRange ->
            val cvCueRange = cvCueTrigger.cvCueWrapper.cueRange

            // The cue range is inclusive at both ends, and only the start of the last range is
            // tested. For example, a cue range of 10000..20000 with a last range of 15000..15500
            // starts the trigger.
            if (cvCueRange.first <= previousPlayheadRange.first &&
                previousPlayheadRange.first <= cvCueRange.last
            ) {
                // The entered state is set on the caller's thread, before onStart runs in its
                // coroutine.
                cvCueTrigger.cvCueWrapper.setCueActivityStates(hasEntered = true)

                scope.launch {
                    cvCueTrigger.onStart()
                }
            }
        }
        // Always true, whether or not the trigger was started.
        return true
    }

    /**
     * All starts are handled before all ends, so one trigger can get both its start and end
     * coroutines in a single call. The order in which they run is left to the scope's dispatcher.
     */
    override fun notifyTriggersInPlayheadRange(range: LongRange): Boolean {
        CvLog.v(TAG) { "Notifying triggers in playhead range $range" }

        // Process startTime trigger
        playheadTriggers.filter { it.shouldTriggerStart(range) }
            .forEach {
                // State changes synchronously here, while onStart runs later in its coroutine.
                it.cvCueWrapper.setCueActivityStates(hasEntered = true)

                scope.launch {
                    it.onStart()
                }
            }
        // Process endTime trigger
        playheadTriggers.filter { it.shouldTriggerEnd(range) }
            .forEach {
                it.cvCueWrapper.setCueActivityStates(hasEntered = false)

                // Removal happens inside the coroutine, so the trigger stays in the queue until
                // that coroutine runs.
                scope.launch {
                    if (shouldRemove(it.cvCueWrapper)) {
                        remove(it.cvCueWrapper.id)
                    }
                    it.onEnd()
                }
            }

        // Maintain a reference to the most recently reported playheadRange
        lastReportedPlayheadRange = range

        // Always returns true, whatever was triggered.
        return true
    }

    /**
     * Shifts the start time of a cue that started before the last reported playhead position
     * but is still within its time tolerance.
     *
     * @param clientCue Clients simple cue model
     * @return The shifted start time in seconds. Null if no adjustment needed.
     */
    override fun shiftCueRegistrationStartTimeIfNeeded(clientCue: CvCue): Long? {
        // A local copy gives one read of the mutable field, and Kotlin can then smart-cast it to
        // non-null.
        val lastPlayheadRangeMilli = lastReportedPlayheadRange

        // A cue gets shifted only if it starts before the playhead but its start plus tolerance
        // reaches it. For example, start 10, tolerance 5 and a playhead at 12000: 10000 < 12000
        // and 15000 >= 12000, so the result is 12.
        if (lastPlayheadRangeMilli != null &&
            clientCue.startTime.getSecondsToMillis() < lastPlayheadRangeMilli.first &&
            (clientCue.startTime + clientCue.timeTolerance).getSecondsToMillis() >= lastPlayheadRangeMilli.first
        ) {
            // Start of the last reported playhead range, in seconds
            val shiftedStartTimeSeconds =
                lastPlayheadRangeMilli.first.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds
            return shiftedStartTimeSeconds
        }
        // Null when no range has been reported yet, when the cue starts at or after the playhead,
        // or when its tolerance ends before the playhead.
        return null
    }

    companion object {
        val TAG = CvCueTriggerControllerImpl::class.java.simpleName
    }
}
