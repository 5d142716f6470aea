/*
 * A data class with the same eight fields as ScteProgramEndEvent, built from a ScteEvent; only id
 * and scteInfo are non-null.
 */
package com.solroria.main.events

import com.solroria.adinsertion.exoplayer.model.ScteEvent

import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteProgramStartEvent(
    val playhead: Float?,
    val withinAdBreak: Boolean?,
    val assetId: String?,
    val caid: CAID?,
    val duration: Float?,
    val id: String,
    val scteInfo: SpliceInfoSection,
    val segmentationTypeId: Int?){
    companion object{
        /**
         * Arguments are positional, so their order must follow the constructor's parameter order.
         */
        fun create(data: ScteEvent): ScteProgramStartEvent {
            return ScteProgramStartEvent(
                data.playhead,
                data.withinAdBreak,
                data.assetId,
                data.caid,
                data.duration,
                data.id,
                data.scteInfo,
                data.segmentationTypeId)
        }
    }
}
