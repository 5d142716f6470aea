package com.sky.core.player.addon.common.error

/**
 * General error/warning returned by players, that is non-fatal.
 */
data class CommonPlayerWarning(
    override val message: String,
    override val cause: Throwable? = null
) : Exception("WARN: Message: $message", cause)
