package com.sky.core.player.sdk.util

/**
 * Returns a new list where all elements matching the given [predicate] are removed and the first of them
 * is added at the last position.
 * If no element matches, returns the original list unchanged.
 *
 * @param predicate The condition used to find the element to move.
 * @return A new list with the matched element moved to the end, or the original list if no match is found.
 */
fun <T> List<T>.moveToLastPosition(predicate: (T) -> Boolean): List<T> =
    firstOrNull(predicate)?.let { element ->
        filterNot(predicate) + element
    } ?: this
