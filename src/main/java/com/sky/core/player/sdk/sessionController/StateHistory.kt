/*
 * Keeps the player states in the order they were added, through a list that this class delegates
 * to. It answers questions about that history, such as whether playback ever started and what the
 * latest or second-to-last state was.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.PlayerState.LOADING
import com.sky.core.player.sdk.common.PlayerState.PAUSED
import com.sky.core.player.sdk.common.PlayerState.PLAYING
import com.sky.core.player.sdk.common.PlayerState.REBUFFERING
import com.sky.core.player.sdk.common.PlayerState.SEEKING

internal class StateHistory : MutableList<PlayerState> by mutableListOf() {
    fun hasEnteredPlayingState() = contains(PLAYING)

    /**
     * Looks only at the latest state. An empty history yields false.
     */
    fun isPlayingOrPaused() = (lastOrNull() == PLAYING || lastOrNull() == PAUSED)

    // Falls back to the latest state when fewer than two states are recorded
    fun isSeekingBackwards(lastPlaybackPosition: Long?, redefinedStartPoint: Long?) =
        (penultimate() ?: takeLast(1).firstOrNull()) == SEEKING && lastPlaybackPosition != null && redefinedStartPoint != null
                && redefinedStartPoint < lastPlaybackPosition

    /**
     * For [LOADING, SEEKING, PLAYING] this yields SEEKING. With fewer than two entries it yields
     * null.
     */
    fun penultimate() = this.takeIf { it.size >= 2 }?.takeLast(2)?.firstOrNull()

    companion object {
        private val bufferingStates = listOf(REBUFFERING, SEEKING, LOADING)
    }
}
