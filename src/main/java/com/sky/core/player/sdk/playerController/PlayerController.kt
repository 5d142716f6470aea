package com.sky.core.player.sdk.playerController

import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener

/**
 * Responsible for setting up and tearing down a single [SessionController] for use which internally
 * coordinates the inner workings of the player module.
 */
interface PlayerController {

    /**
     * Starts a new session.
     *
     * @param sessionItem The primary information about the user selected item to be played.
     * @param options Configuration for the session.
     * @param sessionMetadata User supplied metadata to be sent to the OVP and all event listeners.
     * A default value is used when null.
     * @param sessionEventListener Handles events from the session.
     * @param prefetchingController Controller used to access prefetching information without a SessionController.
     * @param adEventListeners List of listeners that receive SSAI related events.
     * @return A [SessionController]
     * @throws [FrameworkError] if a session is already in progress
     */
    fun startSession(
        sessionItem: SessionItem,
        options: SessionOptions,
        sessionMetadata: SessionMetadata?,
        sessionEventListener: SessionEventListener?,
        prefetchingController: PrefetchingController?,
        adEventListeners: List<AdListener>,

        ): SessionController

    /**
     * Ends the active session without notifying the listeners.
     */
    fun endSession()
}
