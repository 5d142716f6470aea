/*
 * Event carrying the ad player's current playhead as a float, read through getPlayhead.
 */
package com.solroria.main.events

class AdPlayerPlayheadUpdatedEvent(private val playhead: Float) {
    fun getPlayhead() = playhead
}
