/*
 * Immutable snapshot of the player's ad state. Consumed ad break ids are added by copying the
 * list, so earlier snapshots keep their own lists.
 */
package com.solroria.adinsertion.exoplayer

internal data class ReExoPlayerCurrentState(
    val currentVolume: Float = 0f,
    val consumedAdBreakIds: List<String> = mutableListOf(),
    val isAdPlaying: Boolean = false,
    val isWaitingForPreroll: Boolean = true,
    val hasWatchedPreroll: Boolean = false
) {

    /**
     * Ids are appended without checking for duplicates, so adding an id that is already present
     * lists it twice.
     */
    fun copyWithConsumedAdBreaks(vararg ids: String): ReExoPlayerCurrentState {

        return copy(consumedAdBreakIds = this.consumedAdBreakIds.toMutableList().apply {
            addAll(ids)
        })
    }

}
