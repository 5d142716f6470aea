/*
 * Describes the end of an SCTE break as a data class copied field by field from a ScteEvent. Only
 * id and scteInfo are non-nullable; the other fields are nullable and pass through as they are.
 */
package com.solroria.adinsertion.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteBreakEndEvent(
        val playhead: Float?,
        val withinAdBreak: Boolean?,
        val assetId : String?,
        val caid: CAID?,
        val duration: Float?,
        val id: String,
        val scteInfo: SpliceInfoSection,
        val segmentationTypeId: Int?
) {
    companion object {
        /**
         * Copies each field one to one, so a null in the source stays null here.
         */
        fun create(data: ScteEvent): ScteBreakEndEvent {
            return ScteBreakEndEvent(
                    playhead = data.playhead,
                    withinAdBreak = data.withinAdBreak,
                    assetId =data.assetId,
                    caid =  data.caid,
                    duration =  data.duration,
                    id =  data.id,
                    scteInfo = data.scteInfo,
                    segmentationTypeId = data.segmentationTypeId
            )
        }
    }
}
