/*
 * Polls the timeline position on a coroutine at a fixed interval in milliseconds. While playing is
 * true, it hands each reading to the consumer of the concrete subclass. Callers set playing, call
 * poll to start the loop and call close to end it.
 */
package com.solroria.adinsertion.exoplayer

import com.solroria.common.time.CurrentTimelineInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import timber.log.Timber

sealed class PlayerPoller(
    private val pollerName: String,
    private val pollTime: Long,
    private val scope: CoroutineScope,
    private val time: CurrentTimelineInfo
) {

    var polling = false
    var playing = false

    fun poll() {

        polling = true
        scope.launch {

            try{
                while (polling) {

                    // The position is read on every tick, even when it is then dropped because
                    // playback is not flagged as playing.
                    val position = time.currentPosition()
                    if (playing) {

                        // The sealed hierarchy picks the consumer. A time poller gets a cold flow
                        // that emits the single position, and a stall poller checks the position
                        // directly.
                        when (this@PlayerPoller) {

                            is TimePoller -> flow {
                                emit(position)
                            }.also { timeTracker.timeCallback(it) }
                            is StallPoller -> stallDetector.checkForStall(position)
                        }
                    }

                    delay(pollTime)
                }
            }finally {
                Timber.i("%s cancelled", pollerName)
            }
        }
    }

    fun close() {
        polling = false
        // Cancels every child of the shared scope, not only this poller's loop.
        scope.coroutineContext.cancelChildren()
    }
}
