package com.cylara.adapters.decoration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tablet section grid leaves no gap under its last row, whose size follows the span rule. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SectionTabletItemDecorationTest {

    private val decoration = SectionTabletItemDecoration()

    @Test
    fun oddItemsShareTheLastRowByThree() {
        // A lede and 5 items: rows lede | 2 | 3.
        assertTrue(decoration.getBottom(2, 6, hasLede = true) > 0)
        assertEquals(0, decoration.getBottom(3, 6, hasLede = true))
        assertEquals(0, decoration.getBottom(5, 6, hasLede = true))
    }

    @Test
    fun evenItemsEndWithAPair() {
        assertTrue(decoration.getBottom(1, 4, hasLede = false) > 0)
        assertEquals(0, decoration.getBottom(2, 4, hasLede = false))
    }
}
