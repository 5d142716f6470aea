/*
 * Times out a buffering period. start cancels any earlier timer, reports the start and launches a
 * coroutine that fires the timeout after timeoutMs. stop and start share reset, and every
 * cancelled or failed timer is reported with its elapsed time and id through a completion handler.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.uuid.UUIDService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.kodein.di.DI
import org.kodein.di.instance

internal class BufferingTimer(private val timeoutMs: Long, di: DI) {

    private val clock: Clock by di.instance()
    private val ioScope: CoroutineScope by di.instance(tag = "ASYNC_COROUTINE_SCOPE")
    /**
     * The fresh SupervisorJob parents every timer, so one failing timer does not cancel later
     * ones.
     */
    private val supervisedScope = ioScope + SupervisorJob()
    private val uuidService: UUIDService by di.instance()

    /**
     * Id of the most recently started timer, used in the cancellation messages.
     */
    private var activeTimerUuid: String? = null

    /**
     * Stores the current [Job] for the delayed timer of this BufferingTimer.
     */
    private var job: Job? = null

    fun start(listener: Listener) {
        // Stop (if still running) any previously running BufferingTimer, started by this instance
        reset("BufferingTimer with id $activeTimerUuid was superseded by a new buffering event")

        val timerUuid = uuidService.getRandom()
        val startTime = clock.currentTimeMillis()
        listener.onBufferingTimerStarted(timeoutMs, timerUuid)
        this.job = supervisedScope
            .launch {
                delay(timeoutMs)
                // delay throws when cancelled, so this else only covers a cancel landing between
                // delay returning and this check.
                if (isActive) {
                    listener.onBufferingTimeout(timeoutMs, timerUuid)
                } else {
                    listener.onBufferingTimerCancel(
                        IllegalStateException("BufferingTimer timed out but was already reset"),
                        clock.currentTimeMillis() - startTime,
                        timerUuid
                    )
                }
            }.apply {
                // cause is non-null after cancellation or failure. For example, a timer started at
                // 1000 ms and reset at 1400 ms reports a duration of 400.
                invokeOnCompletion { cause ->
                    if (cause != null) {
                        listener.onBufferingTimerCancel(
                            cause,
                            clock.currentTimeMillis() - startTime,
                            timerUuid
                        )
                    }
                }
            }
        // Stored after launch, so the next start's reset message names this id; on the first call
        // it reads null.
        this.activeTimerUuid = timerUuid
    }

    fun stop() {
        reset("BufferingTimer with id $activeTimerUuid was stopped")
    }

    // Cancels the current timer job if it is still running
    private fun reset(reason: String) {
        // A finished job is skipped, so stop after a timeout sends no cancel callback.
        job?.takeIf { it.isActive }?.cancel(CancellationException(reason))
    }

    interface Listener {
        fun onBufferingTimerStarted(timeoutMs: Long, timerUuid: String) {}
        fun onBufferingTimeout(timeoutMs: Long, timerUuid: String)
        fun onBufferingTimerCancel(cause: Throwable, durationMs: Long, timerUuid: String) {}
    }
}
