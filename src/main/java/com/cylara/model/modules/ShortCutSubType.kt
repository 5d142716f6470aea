/*
 * Pairs each shortcut layout with its string form, "small" or "textonly".
 */
package com.cylara.model.modules

enum class ShortCutSubType(val value: String) {
    SMALL("small"),
    TEXT_ONLY("textonly")
}
