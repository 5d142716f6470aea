/*
 * Models the player's lifecycle and playback states as a sealed hierarchy, each tagged with a
 * string value. Variants that hold a code or a PlayerError are classes built per event; the
 * stateless ones are singleton objects.
 */
package com.solroria.adinsertion

sealed class PlayerStatus(var value: String) {

    /**
     * These are plain classes, so two instances with the same code are still unequal under ==;
     * test a status with `is` instead.
     */
    class IDLE(val code: Int) : PlayerStatus("IDLE")
    class READY(val code: Int) : PlayerStatus("READY")
    class BUFFERING(val code: Int) : PlayerStatus("BUFFERING")
    class COMPLETE(val code: Int) : PlayerStatus("COMPLETE")
    /**
     * ERRORED and FATALLY_ERRORED carry a PlayerError instead of an Int code.
     */
    class ERRORED(val error: PlayerError) : PlayerStatus("ERRORED")
    class FATALLY_ERRORED(val error: PlayerError) : PlayerStatus("FATALLYERRORED")

    object UNINITIALIZED : PlayerStatus("UNINITIALIZED")
    object INITIALIZING : PlayerStatus("INITIALIZING")
    object INITIALIZED : PlayerStatus("INITIALIZED")
    object PLAYING : PlayerStatus("PLAYING")
    object PAUSED : PlayerStatus("PAUSED")
    object SEEKING : PlayerStatus("SEEKING")
    object SEEKED : PlayerStatus("SEEKED")
    object TERMINATED : PlayerStatus("TERMINATED")
    object WAITING : PlayerStatus("WAITING")

    /**
     * Each constant equals one variant's value string; for example FATALLY_ERRORED has value
     * "FATALLYERRORED", which matches fatallyerrored, so status.value can be checked against these
     * constants in a `when`.
     */
    companion object {
        const val uninitialized = "UNINITIALIZED"
        const val initializing = "INITIALIZING"
        const val initialized = "INITIALIZED"
        const val ready = "READY"
        const val playing = "PLAYING"
        const val paused = "PAUSED"
        const val seeking = "SEEKING"
        const val seeked = "SEEKED"
        const val complete = "COMPLETE"
        const val errored = "ERRORED"
        const val fatallyerrored = "FATALLYERRORED"
        const val terminated = "TERMINATED"
        const val idle = "IDLE"
        const val buffering = "BUFFERING"
        const val waiting = "WAITING"
    }
}
