/*
 * Checks that updateSessionState publishes an edited copy through sessionState, so a value read
 * earlier keeps its old fields.
 */
package com.cylara.composables.media

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VerticalVideoSessionManagerTest {

    @Test
    fun anUpdateEmitsAnEditedCopyAndLeavesTheEarlierStateAlone() {
        val manager = VerticalVideoSessionManager()
        val before = manager.sessionState.value

        manager.updateSessionState { it.enableCaptions = true }

        val after = manager.sessionState.value
        // The new value is a different object, yet it equals copy(enableCaptions = true), so the
        // edit went to a copy and every other field stayed the same.
        assertNotSame(before, after)
        assertFalse(before.enableCaptions)
        assertTrue(after.enableCaptions)
        assertEquals(before.copy(enableCaptions = true), after)
    }
}
