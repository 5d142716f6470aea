/*
 * Marker event with no data, built through its companion factory.
 */
package com.solroria.adinsertion.events

class AdBreakFinishedEvent {
    companion object {
        fun create(): AdBreakFinishedEvent {
            return AdBreakFinishedEvent()
        }
    }
}
