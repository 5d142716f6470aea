/*
 * The core container's playhead trigger controller: holds the triggers and runs, on the given scope,
 * those whose target the playhead's last step passed, removing them.
 */
package com.sky.core.player.sdk.trigger

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayheadTriggerControllerImpl(private val scope: CoroutineScope) : PlayheadTriggerController {
    override val playheadTriggers: MutableCollection<PlayheadTrigger> = ConcurrentLinkedQueue()

    override fun add(playheadTrigger: PlayheadTrigger) {
        playheadTriggers.add(playheadTrigger)
    }

    override fun addAll(playheadTriggers: List<PlayheadTrigger>) {
        this.playheadTriggers.addAll(playheadTriggers)
    }

    override fun clearAllTriggers() = playheadTriggers.clear()

    override fun notifyTriggersInPlayheadRange(range: LongRange) {
        val reached = playheadTriggers.filter { it.shouldTrigger(range) }
        playheadTriggers.removeAll(reached.toSet())
        reached.forEach { trigger -> scope.launch { trigger.action() } }
    }
}
