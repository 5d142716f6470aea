package com.cylara.adapters.decoration

import com.cylara.R

/** Tells the spacing rules which kind of module a front's view type (its layout) is. */
object LayoutMapper {

    /** Null for no view type (past the last item); any layout without a rule of its own is DEFAULT. */
    fun getType(viewType: Int?): ModuleType? = when (viewType) {
        null -> null
        R.layout.marquee_single, R.layout.marquee_multiple -> ModuleType.MARQUEE
        R.layout.tile_banner_module -> ModuleType.BANNER
        R.layout.cover_webwidget -> ModuleType.WEB
        R.layout.tile_text_only_shortcut_module -> ModuleType.SHORTCUTS_TEXT_ONLY
        R.layout.tile_snack_menu_module -> ModuleType.SNACK_MENU
        // The overlaid hero is the one drawn with the square tease.
        R.layout.tile_hero_module -> ModuleType.HERO_1X1
        R.layout.tile_hero_module_no_image, R.layout.tile_hero_module_image_above,
        R.layout.tile_hero_module_image_below -> ModuleType.HERO
        R.layout.tile_section_module_first_front_plain -> ModuleType.SECTION_FRONT
        else -> ModuleType.DEFAULT
    }
}
