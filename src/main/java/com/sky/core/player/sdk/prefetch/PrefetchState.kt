/*
 * Lifecycle states of a prefetch. toString gives the object states their class simple name, so
 * Active prints as "Active".
 */
package com.sky.core.player.sdk.prefetch

sealed class PrefetchState {
    object Active : PrefetchState()
    object Completed : PrefetchState()
    data class Failed(val error: Throwable) : PrefetchState()
    object Paused : PrefetchState()
    object Consumed : PrefetchState()
    object Cancelled : PrefetchState()

    override fun toString(): String = this::class.simpleName.toString()
}
