/*
 * Models splice commands as a sealed hierarchy of six cases, so a `when` over SpliceCommand is
 * exhaustive without an else branch.
 */
package com.solroria.scte35

sealed class SpliceCommand {
    object Null  : SpliceCommand()
    object BandwidthReservation  : SpliceCommand()

    /**
     * The generated equals and hashCode compare the events array by reference, not element by
     * element.
     */
    data class Schedule(val events: Array<SpliceEventSchedule>) : SpliceCommand()
    data class Insert(val event: SpliceEventInsert) : SpliceCommand()
    data class TimeSignal(val timeSignal: SpliceTime) : SpliceCommand()
    data class Private(val id: Long, val bytes: UByteArray) : SpliceCommand()
}
