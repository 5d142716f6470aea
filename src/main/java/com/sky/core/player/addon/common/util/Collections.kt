/*
 * Applies action, in iteration order, only to elements that satisfy predicate, without allocating
 * a filtered list.
 */
package com.sky.core.player.addon.common.util

internal object Collections {
    inline fun <T> Iterable<T>.filteredForEach(predicate: (T) -> Boolean, action: (T) -> Unit) {
        for (item in this) {
            if (predicate(item)) {
                action(item)
            }
        }
    }
}
