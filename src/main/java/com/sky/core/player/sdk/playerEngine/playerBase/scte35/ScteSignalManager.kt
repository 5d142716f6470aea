/*
 * Keeps the SCTE-35 signals the engine found in a live stream, each a pair of its time in the
 * stream (ms) and its base64 message, for the live item's client-side ads: which of a batch are
 * new, which the item has not yet asked ads for, and all those in a time window.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.scte35

internal class ScteSignalManager {
    private val signals = linkedSetOf<Pair<Long, String>>()
    private val handedOut = mutableSetOf<Pair<Long, String>>()

    /** Stores the signals of [data] not seen before and returns them. */
    @Synchronized
    fun extractNewSignals(data: List<Pair<Long, String>>): List<Pair<Long, String>> =
        data.filter { signals.add(it) }

    /** The stored signals in [range] (inclusive, ms) not returned by an earlier call; they count as returned now. */
    @Synchronized
    fun getNewSignals(range: Pair<Long, Long>): List<Pair<Long, String>> =
        signals.filter { it.first in range.first..range.second && handedOut.add(it) }

    /** Every stored signal in [range] (inclusive, ms). */
    @Synchronized
    fun getAllSignals(range: Pair<Long, Long>): List<Pair<Long, String>> =
        signals.filter { it.first in range.first..range.second }

    /** Forgets every signal (after a seek the engine reports the window's signals again). */
    @Synchronized
    fun clearSignals() {
        signals.clear()
        handedOut.clear()
    }
}
