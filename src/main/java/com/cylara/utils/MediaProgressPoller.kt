/*
 * Polls an ExoPlayer's playback position every 250 ms on the main thread and hands it to the
 * listener. start() replaces any running poll, and stop() cancels it.
 */
package com.cylara.utils

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class MediaProgressPoller(
        player: ExoPlayer,
        val listener: (MediaProgress) -> Unit
) {
    private var progressJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Duration is read only once, at construction. This single instance has its position
     * overwritten and is re-emitted on each tick, so listeners receive the same object every time.
     */
    private val currentProgress = MediaProgress(player.duration, 0L)

    private val progressFlow = flow {
        while (true) {
            emit(
                currentProgress.also {
                    it.setPosition(player.currentPosition)
                }
            )
            delay(250)
        }
    }

    fun start() {
        stop()
        progressJob = scope.launch {
            progressFlow.collect {
                listener(it)
            }
        }
    }

    fun stop() {
        progressJob?.cancel()
    }
}
