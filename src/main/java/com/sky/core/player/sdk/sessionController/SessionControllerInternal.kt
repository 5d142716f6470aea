/*
 * Extends SessionController with shutdown and stop, which are meant for internal callers only.
 */
package com.sky.core.player.sdk.sessionController

interface SessionControllerInternal : SessionController {
    /**
     * This should only be called internally.
     * Shuts down the session player.
     */
    fun shutdown()

    /**
     * Stops playback.
     */
    fun stop()
}
