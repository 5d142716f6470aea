/*
 * A problem the engine reported that does not stop playback; the addons get it as a
 * CommonPlayerWarning.
 */
package com.sky.core.player.sdk.exception

import com.sky.core.player.addon.common.error.CommonPlayerWarning

data class PlayerWarning(
    override val message: String,
    override val cause: Throwable? = null,
) : Exception(message, cause) {
    fun toCommon(): CommonPlayerWarning = CommonPlayerWarning(message, cause)
}
