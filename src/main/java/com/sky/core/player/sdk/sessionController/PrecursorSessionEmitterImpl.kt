/*
 * Wraps one shared flow of precursor session responses: emit logs and publishes each response, and
 * listen hands out that same flow. Because it keeps a replay buffer, a collector that subscribes
 * late still receives recent responses.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse

import kotlinx.coroutines.flow.MutableSharedFlow

class PrecursorSessionEmitterImpl : PrecursorSessionEmitter {

    companion object {
        /**
         * The shared flow keeps the last 10 responses for new collectors; with no collectors,
         * older ones drop out as new ones arrive.
         */
        private const val PRECURSOR_REPLAY_COUNT = 10
    }

    /**
     * Logs are tagged with the SessionPrecursor class name rather than this class's own.
     */
    private val tag = SessionPrecursor::class.java.simpleName

    private val precursorResponseFlow: MutableSharedFlow<PrecursorSessionResponse> =
        MutableSharedFlow<PrecursorSessionResponse>(replay = PRECURSOR_REPLAY_COUNT)

    override suspend fun emit(precursorSessionResponse: PrecursorSessionResponse) {
        CvLog.d(tag) { "emit $precursorSessionResponse" }
        precursorResponseFlow.emit(precursorSessionResponse)
    }

    override fun listen(): MutableSharedFlow<PrecursorSessionResponse> {
        return precursorResponseFlow
    }
}
