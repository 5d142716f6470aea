/*
 * Matches a VMAP ad break to one cue in a list. It tries the SCTE-35 id first, then the pre/mid
 * break id, then a time offset parsed from the break's offset string.
 */
@file:JvmName("AdCueKt")

package com.solroria.main.ads.models

import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.time.splitDateTimeToReTime
import com.solroria.videoadvertising.vmap.models.VmapAdBreak
import java.util.Locale

fun List<AdCue>.getAdCueByVmap(adBreak: VmapAdBreak): AdCue? {
    val adCueByScteId = this.firstOrNull { it.scteTag?.id == adBreak.breakId }
    val adCueByAdBreakId = this.firstOrNull {
        (it.preroll && adBreak.breakId == "pre")
                || "mid" + it.index == adBreak.breakId
    }

    // An SCTE id match wins even when a break-id match also exists. Break id "mid3" matches the
    // cue with index 3, and "pre" matches the first preroll.
    if (adCueByScteId != null) {
        return adCueByScteId
    } else if (adCueByAdBreakId != null) {
        return adCueByAdBreakId
    }

    // Try to find AdCue by offset time
    val timeOffset = parseOffsetString(adBreak.timeOffset) ?: return null
    // Offset "30" gives 30000 ms, so the first cue in list order starting between 25000 and 35000
    // ms is returned.
    val range = (timeOffset - AdCue.OFFSET_RANGE)..(timeOffset + AdCue.OFFSET_RANGE)
    return this.firstOrNull { range.contains(it.timeRange.start) }
}

internal fun parseOffsetString(dateStr: String): ReTime? {
    val lowerDateStr = dateStr.lowercase(Locale.ROOT)
    // 'start' => 00:00:00.000
    if (lowerDateStr == AdCue.PRE_START) {
        return ReTime.ZERO_TIME
    }

    val dateTime = dateStr.splitDateTimeToReTime()
    if (dateTime != null) {
        return dateTime
    }

    // Seconds, possibly fractional
    return try {
        MilliSeconds((dateStr.toFloat() * 1000).toLong())
    } catch (e: Throwable) {
        null
    }
}
