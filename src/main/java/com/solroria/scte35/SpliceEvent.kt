/*
 * Fields shared by the events of splice_insert and splice_schedule commands. All can be set only
 * from inside the module.
 */
package com.solroria.scte35

abstract class SpliceEvent {

    var eventId: Long = 0
        internal set

    var cancelIndicator: Boolean = false
        internal set

    var outOfNetwork: Boolean = false
        internal set

    var mode: SpliceMode? = null
        internal set

    var breakDuration: BreakDuration? = null
        internal set

    var uniqueProgramId: Int = 0
        internal set

    var availNum: Int = 0
        internal set

    var availsExpected: Int = 0
        internal set
}
