/*
 * Carries one playhead value as a Float, fixed at construction.
 */
package com.solroria.adinsertion.events

class AdPlayerPlayheadUpdatedEvent(
        val playhead: Float
)
