/*
 * Describes one variant of a non-linear ad by URI, type, width and height.
 */
package com.sky.core.player.addon.common.ads

data class NonLinearAdVariant(
    val uri: String,
    val type: String,
    val width: Int,
    val height: Int,
)
