/*
 * Exercises CvCueProviderImpl on top of a real CvCueTriggerControllerImpl. Registering a cue adds
 * one trigger to the controller. Each test copies that trigger with recording callbacks, swaps the
 * copy in, and feeds the controller playhead ranges. The controller's scope uses
 * Dispatchers.Unconfined, so coroutines it launches start on the calling thread and the assertions
 * follow the notify calls without waiting.
 */
package com.sky.core.player.sdk.cvcue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A client registers a cue; the playhead entering and leaving it fires the trigger once each way. */
class CvCueProviderTest {
    private val controller = CvCueTriggerControllerImpl(CoroutineScope(Dispatchers.Unconfined))
    private val provider = CvCueProviderImpl(controller)

    @Test
    fun cueStartsAndEndsWithThePlayhead() {
        assertTrue(provider.registerCue(CvCue("c1", CvCueType.Custom, startTime = 10, endTime = 20)))
        val trigger = controller.playheadTriggers.single()
        val events = mutableListOf<String>()
        // copy keeps the trigger's range and replaces only the callbacks; clearAllTriggers
        // followed by add swaps the original out for this copy.
        val tracked = trigger.copy(onStart = { events += "start" }, onEnd = { events += "end" })
        controller.clearAllTriggers()
        controller.add(tracked)

        // Cue times 10..20 correspond to playhead milliseconds 10_000..20_000. Range 5_000..9_000
        // lies before the cue, 9_500..10_500 crosses its start, 10_500..11_500 lies inside it with
        // no second start, and 20_500..21_500 lies past its end.
        controller.notifyTriggersInPlayheadRange(5_000L..9_000L)
        controller.notifyTriggersInPlayheadRange(9_500L..10_500L)
        controller.notifyTriggersInPlayheadRange(10_500L..11_500L)
        controller.notifyTriggersInPlayheadRange(20_500L..21_500L)

        assertEquals(listOf("start", "end"), events)
        // A cue that is not persistent leaves the controller once it has ended.
        assertTrue(controller.playheadTriggers.isEmpty())
    }

    @Test
    fun persistentCueStartsAgainOnRewatch() {
        assertTrue(provider.registerCue(CvCue("p1", CvCueType.Custom, startTime = 10, endTime = 20, persistent = true)))
        var starts = 0
        val tracked = controller.playheadTriggers.single().copy(onStart = { starts++ })
        controller.clearAllTriggers()
        controller.add(tracked)

        // Inside, past the end, then inside again: the persistent trigger stays registered, so the
        // third range starts it a second time.
        controller.notifyTriggersInPlayheadRange(10_500L..11_500L)
        controller.notifyTriggersInPlayheadRange(20_500L..21_500L)
        controller.notifyTriggersInPlayheadRange(10_500L..11_500L)

        assertEquals(2, starts)
    }

    @Test
    fun invalidOrDuplicateCuesAreRefused() {
        // Refused: an empty id, and a cue whose start equals its end. The range 5..6 is accepted,
        // and reusing the id "x" is refused even with a new range.
        assertFalse(provider.registerCue(CvCue("", CvCueType.Custom, 1, 2)))
        assertFalse(provider.registerCue(CvCue("x", CvCueType.Custom, 5, 5)))
        assertTrue(provider.registerCue(CvCue("x", CvCueType.Custom, 5, 6)))
        assertFalse(provider.registerCue(CvCue("x", CvCueType.Custom, 7, 8)))
    }
}
