/*
 * Drives NBCTimer on Robolectric's paused main looper, where posted work runs only when idleFor
 * advances the clock. Each run count can then be checked against a known amount of time.
 */
package com.cylara.utils

import android.os.Looper
import com.cylara.injection.AppModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.util.concurrent.TimeUnit

/** Local news and weather reload on their interval, and the interval survives a restart. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class NBCTimerTest {

    @Test
    fun dueUpdateRunsAtOnceAndThenEveryInterval() {
        // With 0 stored under the timer's own key, update() runs the action at once (run 1) and
        // again after one 60 s interval (run 2).
        AppModule.sharedPreferences.edit().putLong("testTimer", 0L).apply()
        var runs = 0
        val timer = NBCTimer("testTimer", 60_000L) { runs++ }
        timer.update()
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS)
        assertEquals(2, runs)
        timer.cancel()
        // After cancel(), two more intervals pass and add no runs.
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS)
        assertEquals(2, runs)
    }

    @Test
    fun updateBeforeTheIntervalWaitsForIt() {
        var runs = 0
        val timer = NBCTimer("testTimer2", 60_000L) { runs++ }
        timer.start()
        // Right after start(), update() does not run the action; idling 61 s, just past the 60 s
        // interval, gives the single run.
        timer.update()
        assertEquals(0, runs)
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS)
        assertEquals(1, runs)
        timer.cancel()
    }
}
