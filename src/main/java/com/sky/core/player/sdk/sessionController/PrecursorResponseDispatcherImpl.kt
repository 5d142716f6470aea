/*
 * Routes precursor session responses either straight to the shared emitter or into an injected
 * queue, depending on whether the current session is a prefetch session. A mutex orders the two
 * paths. When a prefetch session hands over to a playback session, init takes the lock, so new
 * emits wait. replayResponseQueue or clearResponseQueue then drains or drops the cached responses
 * and releases the lock, letting the waiting emits run after the replayed ones.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import com.sky.core.player.sdk.util.ignoreMutexUnlockErrors
import com.sky.core.player.sdk.util.safeUnlock

import java.util.Deque
import java.util.LinkedList
import java.util.Queue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import org.kodein.di.DIAware
import org.kodein.di.instance

class PrecursorResponseDispatcherImpl(
    private val precursorSessionEmitter: PrecursorSessionEmitter,
    private val asyncCoroutineScope: CoroutineScope,
    private val coreInjector: DIAware,
    private val emitterMutex: Mutex = Mutex()

) : PrecursorResponseDispatcher,
    PrecursorSessionEmitter by precursorSessionEmitter {

    /**
     * Set only by init and decides, on every emitOrCache and recordAnalyticsStage call, whether to
     * cache or act.
     */
    private var isPrefetchSession = false
    private val analyticsPrefetchStageQueue: Deque<PrefetchStage> by coreInjector.instance()
    private val precursorResponseQueue: Queue<PrecursorSessionResponse> by coreInjector.instance()
    /**
     * Filled only during replay, with the state of each replayed state-update response, in replay
     * order.
     */
    override val prefetchStates: Queue<PrecursorSessionState> = LinkedList<PrecursorSessionState>()

    override val analyticsPrefetchStages: Deque<PrefetchStage>
        get() = analyticsPrefetchStageQueue

    override fun init(
        isPrefetchSession: Boolean
    ) {
        // try to get lock when playback session takes control of player after a prefetch session
        if (this.isPrefetchSession && !isPrefetchSession) {
            emitterMutex.tryLock()
        }
        this.isPrefetchSession = isPrefetchSession
    }

    override fun listenForPrecursorEvents() = listen()

    /**
     * In a playback session the response is emitted asynchronously; in a prefetch session it is
     * queued for a later replay.
     */
    override fun emitOrCache(precursorSessionResponse: PrecursorSessionResponse) {
        if (!isPrefetchSession) {
            // UNDISPATCHED runs the block in the caller until its first suspension, so lock is
            // requested before emitOrCache returns and emits keep their call order.
            asyncCoroutineScope.launch(
                context = ignoreMutexUnlockErrors,
                start = CoroutineStart.UNDISPATCHED
            ) {
                // Suspends while init holds the lock after a handover, so this response waits
                // until the queue has been replayed or cleared.
                emitterMutex.lock(this)
                emit(precursorSessionResponse)
                emitterMutex.safeUnlock(this)
            }
        } else if (isPrefetchSession) {
            precursorResponseQueue.offer(precursorSessionResponse)
        }
    }

    /** Records the analytics prefetch stage while in a prefetch session. */
    override fun recordAnalyticsStage(stage: PrefetchStage) {
        if (isPrefetchSession) {
            analyticsPrefetchStageQueue.offer(stage)
        }
    }

    /**
     * Drops cached responses without emitting them and releases the handover lock so pending emits
     * can proceed.
     */
    override fun clearResponseQueue() {
        precursorResponseQueue.clear()
        emitterMutex.safeUnlock()
    }

    /**
     * Emits queued responses oldest first, then releases the lock; emits launched meanwhile only
     * run after the whole queue has gone out.
     */
    override suspend fun replayResponseQueue() {
        while (precursorResponseQueue.isNotEmpty()) {
            val precursorSessionResponse = precursorResponseQueue.remove()
            emit(precursorSessionResponse)
            if (precursorSessionResponse is PrecursorSessionResponse.PrecursorSessionStateUpdate) {
                prefetchStates.offer(precursorSessionResponse.state)
            }
        }
        emitterMutex.safeUnlock()
    }

    /**
     * True when at least one cached response is waiting, for example after a prefetch session
     * queued any response.
     */
    override fun shouldReplayPrecursorResponses(): Boolean {
        return precursorResponseQueue.isNotEmpty()
    }
}
