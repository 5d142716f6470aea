/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): picks the
 * one video bitrate a prefetch caches (and playback then starts from).
 */
package com.comcast.helio.api.player.trackselection

open class CachedMediaBitrateSelector {
    /** The floor, in bits per second: no bitrate below it is picked while one at or above it exists. */
    var lowestBitrate: Int = 0

    /**
     * The index in [bitrates] of the lowest bitrate at or above [lowestBitrate]; when every one is
     * below the floor, the index of the highest. For example, with a floor of 700 000, [400 000,
     * 1 200 000, 800 000] gives 2; [300 000, 500 000] gives 1.
     */
    fun selectCachedBitrate(bitrates: List<Int>): Int {
        require(bitrates.isNotEmpty()) { "no bitrate to select from" }
        val indices = bitrates.indices
        return indices.filter { bitrates[it] >= lowestBitrate }.minByOrNull { bitrates[it] }
            ?: indices.maxBy { bitrates[it] }
    }
}
