package com.cylara.adapters.decoration

/**
 * Enumeration of different module types used for determining spacing rules
 */
enum class ModuleType {
    /**
     * Order is not used in spacing rules; lookups go by name through the offset maps.
     */
    MARQUEE,
    BANNER,
    WEB,
    SHORTCUTS_TEXT_ONLY,
    SNACK_MENU,
    DEFAULT,
    HERO,
    HERO_1X1,
    SECTION_FRONT,
}
