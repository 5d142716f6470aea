/*
 * Holds the eight properties of a ScteEvent under a type that marks a break start; create maps
 * each field across by name, and as a data class its equality covers all eight.
 */
package com.solroria.adinsertion.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteBreakStartEvent (
    val playhead: Float?,
    val withinAdBreak: Boolean?,
    val assetId: String?,
    val caid: CAID?,
    val duration: Float?,
    val id: String,
    val scteInfo: SpliceInfoSection,
    val segmentationTypeId: Int?
) {

    companion object {
        /**
         * Nulls pass through as they are; only id and scteInfo must be non-null, so create needs
         * them set on data.
         */
        fun create(data: ScteEvent): ScteBreakStartEvent {
            return ScteBreakStartEvent(
                playhead = data.playhead,
                withinAdBreak = data.withinAdBreak,
                assetId = data.assetId,
                caid = data.caid,
                duration = data.duration,
                id = data.id,
                scteInfo = data.scteInfo,
                segmentationTypeId = data.segmentationTypeId
            )
        }
    }
}
