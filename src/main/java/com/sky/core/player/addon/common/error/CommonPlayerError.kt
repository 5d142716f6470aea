package com.sky.core.player.addon.common.error

/**
 * General error returned by players
 */
data class CommonPlayerError(
    val code: String,
    override val message: String? = null,
    val isFatal: Boolean = true,
    val extendedStatus: String = "",
    val diagnostics: Diagnostics? = null,
    override val cause: Throwable? = null
) : Exception("Code: $code Message: $message", cause) {

    /**
     * Player specific internal diagnostics details to be passed through.
     *
     * @property isTransient Determines if the player thinks this error has resolved and no longer occurring.
     * @property isRecoverable Determines if the player thinks it can recover and continue playback
     * @property info Extra information/text that the player suggests as worth understanding.
     *
     */
    data class Diagnostics(val isTransient: Boolean, val isRecoverable: Boolean, val info: String)
}
