/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the base
 * of the engine's events, the time they happened at, the player states, and the manager that
 * hands each event to the handlers subscribed to its class.
 */
package com.comcast.helio.subscription

import java.util.concurrent.CopyOnWriteArrayList

/** When an event happened: wall clock, and position in the current window (ms). */
data class HelioEventTime(
    val realtimeMs: Long,
    val currentPlaybackPositionMs: Long,
    val windowStartTimeMs: Long? = null,
)

/** Something the engine reports. */
abstract class Event {
    override fun toString(): String = javaClass.simpleName
}

/** The playback state of the engine (media3 Player.STATE_*). */
enum class PlayerState {
    IDLE,
    BUFFERING,
    READY,
    ENDED;

    companion object {
        fun fromExoState(state: Int): PlayerState = when (state) {
            androidx.media3.common.Player.STATE_BUFFERING -> BUFFERING
            androidx.media3.common.Player.STATE_READY -> READY
            androidx.media3.common.Player.STATE_ENDED -> ENDED
            else -> IDLE
        }
    }
}

/** Calls the handlers subscribed to an event's class, in the order they subscribed. */
class EventSubscriptionManager {
    private class Subscription<T : Event>(val eventClass: Class<T>, val handler: (T) -> Unit)

    private val subscriptions = CopyOnWriteArrayList<Subscription<out Event>>()

    fun <T : Event> addEventSubscription(eventClass: Class<T>, handler: (T) -> Unit) {
        subscriptions += Subscription(eventClass, handler)
    }

    fun handleEvent(event: Event) {
        subscriptions.forEach { it.deliver(event) }
    }

    private fun <T : Event> Subscription<T>.deliver(event: Event) {
        if (eventClass.isInstance(event)) handler(eventClass.cast(event)!!)
    }
}
