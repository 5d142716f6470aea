/*
 * Contract for the content side of a session: starting the OVP request, running and stopping the
 * heartbeat, taking updated options, registering a listener and reporting the audio codec.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions

interface SessionContentManager {
    /**
     * The playout response (or the error, or the PIN wait) arrives through the response callback,
     * not a return value.
     */
    fun startOvpRequest(
        sessionItem: SessionItem,
        pinAttempts: Int,
        journeyContext: JourneyContext?,
        isPrefetchEnabled: Boolean,
        penalizedCdnName: String?,
        response: (SessionContentResponse) -> Unit
    )

    /**
     * streamPosition is a function, so the position can be read whenever needed; it may return
     * null.
     */
    fun startHeartbeat(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Long?,
        onError: (Exception) -> Unit
    )

    fun stopHeartbeat(sessionItem: SessionItem)

    fun updateSessionOptions(newSessionOptions: SessionOptions)

    fun setSessionEventListener(sessionListener: SessionEventListener?)

    val audioCodec: String?
}
