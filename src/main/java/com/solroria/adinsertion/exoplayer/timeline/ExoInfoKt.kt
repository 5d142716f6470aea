/*
 * Builds a snapshot of the player's position and timeline on the main dispatcher, so every player
 * property is read there, and then returns both wrapped in an ExoInfo.
 */
@file:JvmName("ExoInfoKt")

package com.solroria.adinsertion.exoplayer.timeline

import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ExoPlayer.buildExoInfo(): ExoInfo {

    // Suspends until the main-thread block finishes. The caller then resumes in its own context
    // with the result.
    return withContext(Dispatchers.Main) {
        ExoInfo(
            this@buildExoInfo.buildTimeWrapper(),
            this@buildExoInfo.currentTimeline.buildTimelineWrapper(
                this@buildExoInfo.currentWindowIndex
            )
        )
    }
}
