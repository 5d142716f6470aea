/*
 * Describes the work done before a session plays: requesting OVP and addon responses, optionally
 * as a prefetch, exposing prefetched items per session item, and keeping precursor states in a
 * queue. Implementations share ad, content and addon managers with the session that follows.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import java.util.Queue

interface SessionPrecursor{

    val sessionAdManager: SessionAdManager
    val sessionContentManager: SessionContentManager

    val addonManager: AddonManager
    /**
     * Queue of cached precursor states.
     */
    val precursorSessionStates: Queue<PrecursorSessionState>

    fun hasPrefetchedResponses(sessionItem: SessionItem): Boolean
    fun getPrefetchedItemOrNull(sessionItem: SessionItem): PrefetchedItem?
    fun setControllerEventListener(prefetchEventListener: PrefetchEventListener?)
    fun updatePrefetchState(newState: PrefetchState)
    fun updateSessionOptions(newSessionOptions: SessionOptions)


    /**
     * A Result<Nothing> can only hold a failure, since Nothing has no values.
     */
    suspend fun requestPrecursorResponse(
        sessionItem: SessionItem? = null,
        addonManagerDelegate: AddonManagerDelegate? = null,
        ovpRequestParams: OVPRequestParams = OVPRequestParams(),
        isPrefetchSession: Boolean = false,
        initialiseAddOnManager: Boolean = true,
        retry: Boolean = false
    ): Result<Nothing>?

    suspend fun subscribe(): kotlinx.coroutines.flow.SharedFlow<com.sky.core.player.sdk.prefetch.PrecursorSessionResponse>

    fun close()


}
