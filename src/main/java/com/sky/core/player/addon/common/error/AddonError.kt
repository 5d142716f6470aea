/*
 * An error an addon reports to the others (code, the addon's name, a message).
 */
package com.sky.core.player.addon.common.error

open class AddonError(
    val code: String,
    val name: String,
    val message: String?,
)
