/*
 * Reacts to stall detector events by reporting stall errors and acting on the player, with each
 * handler running in the main scope's context. A plain stall reports ERRORED and toggles playback.
 * A retry releases the player, reports a fatal error and asks for a restart. A fatal retry
 * releases the player without a restart.
 */
package com.solroria.adinsertion.exoplayer.callbacks

import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerError
import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.components.StallDetectorListener
import com.solroria.common.time.ReTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * A [StallDetectorListener] implementation.
 *
 * @param callbackListener The [PlayerCallbackListener] implementation.
 */
internal class StallListenerImpl(
    private val callbackListener: PlayerCallbackListener,
    private val mainScope: CoroutineScope,
    private val togglePlayback: suspend () -> Unit,
    private val releasePlayer: () -> Unit
) : StallDetectorListener {
    override suspend fun onStallDetected() {
        // Switches to mainScope's context, so the listener and player calls run there rather than
        // in the detector's coroutine.
        withContext(mainScope.coroutineContext) {
            callbackListener.statusChange(PlayerStatus.ERRORED(PlayerError.STALL))
            togglePlayback()
        }
    }

    override suspend fun onRetryDetected(lastKnownPlaybackTime: ReTime?) {
        withContext(mainScope.coroutineContext) {
            // Releases the player before the fatal status and the restart request, so the old
            // player is gone before restartPlayer is called.
            releasePlayer()
            callbackListener.statusChange(PlayerStatus.FATALLY_ERRORED(PlayerError.STALL))
            callbackListener.restartPlayer()
        }
    }

    override suspend fun onFatalRetryDetected() {
        withContext(mainScope.coroutineContext) {
            releasePlayer()
            callbackListener.statusChange(PlayerStatus.FATALLY_ERRORED(PlayerError.STALL))
        }
    }
}
