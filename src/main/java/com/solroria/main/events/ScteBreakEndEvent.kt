/*
 * Describes the end of an SCTE-35 break, built from a ScteEvent through the companion factory.
 * Only id and scteInfo are non-nullable.
 */
package com.solroria.main.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent

import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteBreakEndEvent(
        val playhead: Float?,
        val withinAdBreak: Boolean?,
        val assetId:String?,
        val caid: CAID?,
        val duration: Float?,
        val id: String,
        val scteInfo: SpliceInfoSection,
        val segmentationTypeId: Int?
        ) {
    companion object {
        /**
         * Copies every field unchanged, so nulls in the source ScteEvent pass straight through.
         */
        fun create(data: ScteEvent)= ScteBreakEndEvent(
                data.playhead,
                data.withinAdBreak,
                data.assetId,
                data.caid,
                data.duration,
                data.id,
                data.scteInfo,
                data.segmentationTypeId
        )
    }
}
