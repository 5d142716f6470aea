/*
 * The outcome of activating DRM for a session (SessionDrmManager): success, or the player error
 * that ends the session.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.exception.PlayerError

sealed class SessionDrmResponse {
    object SessionDrmSuccess : SessionDrmResponse()

    data class SessionDrmError(val error: PlayerError) : SessionDrmResponse()
}
