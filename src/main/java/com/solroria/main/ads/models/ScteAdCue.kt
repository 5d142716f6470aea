/*
 * Holds one ad cue built from an SCTE-35 marker. Its duration, timeRange and count are var and can
 * change after construction; every other field is fixed. Ordering is handed entirely to the AdCue
 * interface's default compareTo.
 */
package com.solroria.main.ads.models

import com.solroria.androidadinsertion.model.CAID
import com.solroria.common.time.ReTime
import com.solroria.common.time.TimeRange
import com.solroria.hlsparserj.tags.media.SCTE35
import com.solroria.scte35.SpliceDescriptor

data class ScteAdCue(
    override val id: String,
    override val index: Int,
    override val segmentIdx: Int,
    override val preroll: Boolean = false,
    override var duration: ReTime,
    override val scteDuration: ReTime,
    override val pdt: ReTime,
    override val elapsed: ReTime,
    override var timeRange: TimeRange,
    override val scteTag: SCTE35?,
    override val spliceDescriptor: SpliceDescriptor?,
    override val caid: CAID?,
    override val assetId: String?,
    override var count: Int?,
) : AdCue {
    override fun compareTo(other: AdCue): Int {
        // Calls AdCue's default comparison, so cues sort by whatever rule that interface defines.
        return super<AdCue>.compareTo(other)
    }
}
