/*
 * Plain JUnit checks of LayoutMapper.getType: the listed front layouts map to their ModuleType, a
 * null layout maps to null, and any other layout, such as tile_videos_module, maps to DEFAULT.
 */
package com.cylara.adapters.decoration

import com.cylara.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The home front's spacing rules see each module's layout as its kind of module. */
class LayoutMapperTest {

    @Test
    fun frontLayoutsMapToTheirModuleTypes() {
        assertEquals(ModuleType.MARQUEE, LayoutMapper.getType(R.layout.marquee_single))
        assertEquals(ModuleType.MARQUEE, LayoutMapper.getType(R.layout.marquee_multiple))
        assertEquals(ModuleType.BANNER, LayoutMapper.getType(R.layout.tile_banner_module))
        assertEquals(ModuleType.WEB, LayoutMapper.getType(R.layout.cover_webwidget))
        // The image hero maps to HERO_1X1, while the hero without an image maps to plain HERO.
        assertEquals(ModuleType.HERO_1X1, LayoutMapper.getType(R.layout.tile_hero_module))
        assertEquals(ModuleType.HERO, LayoutMapper.getType(R.layout.tile_hero_module_no_image))
    }

    @Test
    fun pastTheLastItemThereIsNoType() {
        // A null layout id stands for a position past the last item, and gives no type at all.
        assertNull(LayoutMapper.getType(null))
    }

    @Test
    fun otherLayoutsUseTheDefaultSpacing() {
        assertEquals(ModuleType.DEFAULT, LayoutMapper.getType(R.layout.tile_videos_module))
    }
}
