/*
 * Keeps events in order so that they can be replayed later (to an addon that arrives late, or once
 * tracking can be sent).
 */
package com.sky.core.player.addon.common.util

import java.util.ArrayDeque
import java.util.Deque

class ReplayBuffer<T>(private val deque: Deque<T> = ArrayDeque()) {
    val isEmpty: Boolean
        get() = synchronized(deque) { deque.isEmpty() }

    fun enqueue(item: T) {
        synchronized(deque) { deque.addLast(item) }
    }

    fun dequeue(): T = synchronized(deque) { deque.removeFirst() }

    /** Walks a copy of the events, oldest first, leaving them buffered. */
    fun forEach(action: (T) -> Unit) {
        synchronized(deque) { deque.toList() }.forEach(action)
    }

    fun reset() {
        synchronized(deque) { deque.clear() }
    }
}
