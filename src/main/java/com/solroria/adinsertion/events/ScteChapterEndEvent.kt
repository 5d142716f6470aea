/*
 * Holds the same eight fields as a ScteEvent under a type that marks a chapter end, so the payload
 * matches the break start and chapter start types and only the class tells them apart.
 */
package com.solroria.adinsertion.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteChapterEndEvent (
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
         * Each value is read from data once and passed on unchanged, with no checks or defaults.
         */
        fun create(data: ScteEvent): ScteChapterEndEvent {
            return ScteChapterEndEvent(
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
