/*
 * Turns cancelling a TimerTask into a callback that stops its later runs.
 */
package com.solroria.adinsertion.exoplayer.timeline

import java.util.TimerTask

internal class CancelTimerAction(private val timer: TimerTask) : () -> Unit {
    override fun invoke() {
        timer.cancel()
    }
}
