/*
 * An immutable event holding the same eight values as a ScteEvent; only id and scteInfo are
 * required, and the rest may be null.
 */
package com.solroria.main.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent

import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteProgramEndEvent(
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
         * Passes each field of data by position in constructor order, so adding or reordering a
         * property means updating this call to match.
         */
        fun create(data: ScteEvent): ScteProgramEndEvent {
            return ScteProgramEndEvent(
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
}
