/*
 * Holds the player's position, buffered position, total buffer and duration as ReTime values,
 * captured together as one snapshot.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class ExoTimeWrapper(
    val currentExoPosition: ReTime,
    val currentExoBufferedPosition: ReTime,
    val totalExoBuffer: ReTime,
    val exoDuration: ReTime,
)
/*
 * Snapshots the player's current position, buffered position, total buffered duration and duration
 * into an ExoTimeWrapper, reading them on the main dispatcher.
 */
suspend fun ExoPlayer.buildTimeWrapper(): ExoTimeWrapper =
    withContext(Dispatchers.Main) {
        ExoTimeWrapper(
            currentPosition.exoTimeToReTime(),
            bufferedPosition.exoTimeToReTime(),
            totalBufferedDuration.exoTimeToReTime(),
            duration.exoTimeToReTime()
        )
    }

/**
 * An unset time becomes zero milliseconds, so callers never see the sentinel value.
 */
fun Long.exoTimeToReTime(): ReTime =
    MilliSeconds(if (this == C.TIME_UNSET) 0 else this)
