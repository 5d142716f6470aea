/*
 * A callback run after composition that clones the scope's current constraint container. The first
 * call seeds both start and end with that copy; each later call sends the copy to the channel.
 */
package com.cylara.composables.media

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

class VerticalVideoPreviewLayoutSnapshot(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        // Cloning separates the snapshot from the container, which the next composition resets and
        // refills.
        val raw = RawConstraintSet(scope.containerObject.clone())
        // trySend never suspends; if the channel cannot accept the set, this snapshot is dropped.
        if (start.value != null && end.value != null) channel.trySend(raw)
        else {
            start.value = raw
            end.value = start.value
        }
    }
}
