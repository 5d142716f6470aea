/*
 * Contract that maps an EventStatusType to a slate change and exposes mutable SlateData.
 */
package com.solroria.adinsertion.components

import com.solroria.adinsertion.exoplayer.model.SlateData
import com.solroria.common.models.EventStatusType

interface EventStatusDelegate {
    fun handleEventStatusChange(eventStatus: EventStatusType): EventStatusChange

    var slateData: SlateData?
}
