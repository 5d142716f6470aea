/*
 * Polls, as a TimerTask, whether the player's current window still carries the expected tag,
 * reading player info inside a coroutine on the timeline's main scope.
 */
package com.solroria.adinsertion.exoplayer.timeline

import java.util.TimerTask
import kotlinx.coroutines.launch

internal class AdTagCheckTask(
    private val expectedTag: Any?,
    private val exoTimeline: ReExoTimeline
) : TimerTask() {

    // Once the player has left the window carrying the expected tag, report a
    // discontinuity and stop this task.
    override fun run() {
        val stop = CancelTimerAction(this)
        exoTimeline.mainScope.launch {
            val info = exoTimeline.exoInfo()
            val currentTag = info?.timeline?.currentWindow?.tag
            // A missing info or window yields a null tag, which counts as a change unless
            // expectedTag is also null.
            if (currentTag != expectedTag) {
                exoTimeline.onPositionDiscontinuity(0)
                stop()
            }
        }
    }
}
