/*
 * Follows one press through vertical touch slop and the drag that comes after it, recording
 * pressed moves in a velocity tracker. When the pointer lifts, a vertical speed above 30 in
 * either direction scrolls the pager to page zero. Gestures that are cancelled or never pass the
 * slop do nothing.
 */
package com.cylara.composables.media

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitVerticalDragOrCancellation
import androidx.compose.foundation.gestures.awaitVerticalTouchSlopOrCancellation
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Tracks a vertical drag and scrolls the pager back to the first page when the drag ends
 * with a vertical velocity above 30.
 */
internal suspend fun AwaitPointerEventScope.detectVerticalSwipe(
    velocityTracker: VelocityTracker,
    coroutineScope: CoroutineScope,
    pagerState: PagerState
) {
    val down = awaitFirstDown()
    var change = awaitVerticalTouchSlopOrCancellation(down.id) { change, overSlop ->
        velocityTracker.resetTracking()
        // Only a negative over-slop, which is an upward move, consumes the change.
        if (overSlop < 0) {
            change.consume()
        }
    }

    while (change != null && change.pressed) {
        change = awaitVerticalDragOrCancellation(change.id)
        if (change != null) {
            if (change.changedToUp()) {
                break
            }
            if (change.pressed) {
                velocityTracker.addPointerInputChange(change)
            }
        }
    }
    change?.let {
        if (it.changedToUp() && abs(velocityTracker.calculateVelocity().y) > 30f) {
            // This runs in a launched coroutine because scrollToPage suspends, so the function
            // returns without waiting for the scroll.
            coroutineScope.launch {
                pagerState.scrollToPage(0)
            }
        }
    }
}
