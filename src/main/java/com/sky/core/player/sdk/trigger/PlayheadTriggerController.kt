package com.sky.core.player.sdk.trigger

/**
 * Holds the playhead triggers of a playback and runs those the playhead passes.
 */
interface PlayheadTriggerController {
    val playheadTriggers: MutableCollection<PlayheadTrigger>

    fun add(playheadTrigger: PlayheadTrigger)

    fun addAll(playheadTriggers: List<PlayheadTrigger>)

    fun clearAllTriggers()

    /** Runs (and removes) the triggers whose target lies in [range] (ms of main content). */
    fun notifyTriggersInPlayheadRange(range: LongRange)
}
