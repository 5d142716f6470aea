/*
 * Gives a ScteEvent's fields a chapter-start type; create copies field for field by name, so a
 * field added to ScteEvent stays out of this class until both the constructor and create list it.
 */
package com.solroria.adinsertion.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteChapterStartEvent (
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
         * scteInfo is stored as whatever data.scteInfo returns; no copy of the SpliceInfoSection
         * is made here.
         */
        fun create(data: ScteEvent): ScteChapterStartEvent {
            return ScteChapterStartEvent(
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
