package com.sky.core.player.addon.common.internal.exception

/**
 * General error returned by addons.
 *
 * @property code The error code.
 * @property isFatal Indicates if the error is fatal.
 * @property message Optional error message.
 */
data class AddonException(
    val code: String,
    override val message: String? = null,
    private val isFatal: Boolean = true,
) : Exception(message)
