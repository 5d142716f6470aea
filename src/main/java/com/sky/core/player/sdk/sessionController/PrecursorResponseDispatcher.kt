/*
 * Hands a session precursor's responses to the session: emitted at once in a playback session,
 * queued in a prefetch session until the playback session that takes it over replays (or clears)
 * them. Also keeps the analytics prefetch stages and the states replayed.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import java.util.Deque
import java.util.Queue

interface PrecursorResponseDispatcher : PrecursorSessionEmitter {
    val prefetchStates: Queue<PrecursorSessionState>
    val analyticsPrefetchStages: Deque<PrefetchStage>

    fun init(isPrefetchSession: Boolean)

    fun listenForPrecursorEvents(): kotlinx.coroutines.flow.MutableSharedFlow<PrecursorSessionResponse>

    fun emitOrCache(precursorSessionResponse: PrecursorSessionResponse)

    fun recordAnalyticsStage(stage: PrefetchStage)

    fun clearResponseQueue()

    suspend fun replayResponseQueue()

    fun shouldReplayPrecursorResponses(): Boolean
}
