/*
 * Holds a display's name, its state as text and an integer of flags.
 */
package com.sky.core.player.addon.common.playout

data class DisplayProperties(
    val name: String,
    val state: String,
    val flags: Int,
)
