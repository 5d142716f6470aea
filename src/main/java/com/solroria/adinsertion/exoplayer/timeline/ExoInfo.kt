/*
 * Bundles a snapshot of player time values with a timeline wrapper so that both travel together.
 */
package com.solroria.adinsertion.exoplayer.timeline

internal data class ExoInfo internal constructor(
    val time: ExoTimeWrapper,
    val timeline: TimelineWrapper
)
