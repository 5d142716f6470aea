/*
 * Snapshot of a timeline: its windows, the current window and that window's index, any of which
 * may be null.
 */
package com.solroria.adinsertion.exoplayer.timeline

data class TimelineWrapper internal constructor(
    val currentWindow: WindowWrapper?,
    val currentWindowIndex: Int?,
    val windows: List<WindowWrapper>?,
)
