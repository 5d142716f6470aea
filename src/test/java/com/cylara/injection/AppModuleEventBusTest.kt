/*
 * Checks that AppModule's bus is a CountingBus that already holds the event tracker. It also
 * checks that the bus counts each registration, delivers posts to a registered listener and
 * ignores a second unregister.
 */
package com.cylara.injection

import com.cylara.utils.DebugHelper
import de.greenrobot.event.CountingBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's bus counts what registers on it, from the tracker registered at start on. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppModuleEventBusTest {

    class Listener {
        val messages = mutableListOf<String>()
        /**
         * Named onEvent so the bus delivers MessageEvent posts to it.
         */
        fun onEvent(event: DebugHelper.MessageEvent) { messages += event.message }
    }

    @Test
    fun registrationsAreCountedAndAnUnknownUnregisterChangesNothing() {
        val bus = AppModule.eventBus as CountingBus
        assertTrue(AppModule.eventTracker in bus)
        val atStart = bus.count

        val listener = Listener()
        bus.register(listener)
        assertEquals(atStart + 1, bus.count)
        bus.post(DebugHelper.MessageEvent("hola"))
        assertEquals(listOf("hola"), listener.messages)

        bus.unregister(listener)
        // The second unregister of a listener that is already gone must leave the count at its
        // starting value.
        bus.unregister(listener)
        assertEquals(atStart, bus.count)
        assertTrue(listener !in bus)
    }
}
