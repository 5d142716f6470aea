/*
 * Constants of the SCTE-35 standard: the 90 kHz clock that PTS times and durations count in.
 */
package com.solroria.scte35

object SCTE35 {
    /** Ticks per second of PTS times and break/segmentation durations. */
    const val ClockFrequency: Long = 90_000L
}
