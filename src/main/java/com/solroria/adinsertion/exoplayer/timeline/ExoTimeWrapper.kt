/*
 * Holds the player's position, buffered position, total buffer and duration as ReTime values,
 * captured together as one snapshot.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

internal data class ExoTimeWrapper(
    val currentExoPosition: ReTime,
    val currentExoBufferedPosition: ReTime,
    val totalExoBuffer: ReTime,
    val exoDuration: ReTime,
)
