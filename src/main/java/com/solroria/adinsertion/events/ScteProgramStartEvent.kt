/*
 * Holds a snapshot of an SCTE program-start cue, built by copying fields from a ScteEvent:
 * playhead, ad-break flag, asset identifiers, duration, the parsed splice section and the
 * segmentation type.
 */
package com.solroria.adinsertion.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteProgramStartEvent (val playhead: Float?,
                                 val withinAdBreak: Boolean?,
                                 val assetId: String?,
                                 val caid: CAID?,
                                 val duration: Float?,
                                 val id: String,
                                 val scteInfo: SpliceInfoSection,
                                 val segmentationTypeId: Int?) {

    companion object {
        /**
         * Copies all eight fields one-to-one in constructor order. Nulls pass through unchanged,
         * so consumers must handle a missing playhead, duration or id.
         */
        fun create(data: ScteEvent): ScteProgramStartEvent {
            return ScteProgramStartEvent(data.playhead, data.withinAdBreak, data.assetId,
                                          data.caid, data.duration, data.id, data.scteInfo, data.segmentationTypeId)
        }
    }
}
