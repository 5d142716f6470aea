/*
 * Defines what an ad cue exposes: identifiers, SCTE-35 data, and a time range, duration and count
 * that can be reassigned. Cues are ordered by the start of their time range.
 */
package com.solroria.main.ads.models

import com.solroria.androidadinsertion.model.CAID
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.time.TimeRange
import com.solroria.hlsparserj.tags.media.SCTE35
import com.solroria.scte35.SpliceDescriptor

interface AdCue : Comparable<AdCue> {

    companion object {
        const val PRE_START = "start"
        /**
         * Half-width of the window used to match a VMAP offset to a cue start, so 5000 ms gives a
         * 10-second window.
         */
        val OFFSET_RANGE = MilliSeconds(5000)
    }

    val assetId: String?
    val caid: CAID?
    val id: String
    val index: Int
    val pdt: ReTime
    val scteDuration: ReTime
    val scteTag: SCTE35?
    val segmentIdx: Int
    val preroll: Boolean
    val spliceDescriptor: SpliceDescriptor?
    var timeRange: TimeRange
    var duration: ReTime
    val elapsed: ReTime
    var count: Int?

    override fun compareTo(other: AdCue): Int {
        return timeRange.start.compareTo(other.timeRange.start)
    }
}
