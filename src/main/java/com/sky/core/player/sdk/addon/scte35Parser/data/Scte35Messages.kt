/*
 * An SCTE-35 message (splice_info_section) and its splice commands: null, insert and time signal.
 */
package com.sky.core.player.sdk.addon.scte35Parser.data

import com.sky.core.player.addon.common.scte35Parser.data.MessageType

/**
 * One parsed SCTE-35 message; [type] tells callers which subclass to cast to, and spliceInfo holds
 * the section it came in, null until a parser sets it.
 */
interface Scte35Message {
    val type: MessageType
    var spliceInfo: SpliceInfoSection?
}

/**
 * Holds spliceInfo for every concrete message, starting at null.
 */
abstract class AbstractScte35Message : Scte35Message {
    override var spliceInfo: SpliceInfoSection? = null
}

class SpliceNullMessage : AbstractScte35Message() {
    override val type: MessageType = MessageType.SPLICE_NULL
}

class SpliceInsertMessage : AbstractScte35Message() {
    override val type: MessageType = MessageType.SPLICE_INSERT
    var spliceInsert: SpliceInsert? = null
}

class TimeSignalMessage : AbstractScte35Message() {
    override val type: MessageType = MessageType.TIME_SIGNAL
    /**
     * Null until set; a set SpliceTime may still carry no ptsTime.
     */
    var spliceTime: SpliceTime? = null
}

/** A time in 90 kHz ticks (PTS), as SCTE-35 gives it. */
data class MpegTime(val time: Long) {
    /**
     * Truncating division: 900000 ticks give 10000 ms, and 89 ticks give 0.
     */
    val millis: Long
        get() = time / TICKS_PER_MILLISECOND

    companion object {
        const val TICKS_PER_MILLISECOND = 90L
    }
}

class SpliceTime {
    var timeSpecifiedFlag: Boolean = false
    var ptsTime: MpegTime? = null
}

class BreakDuration {
    var autoReturn: Boolean = false
    var duration: MpegTime? = null
}

class SpliceInsert {
    var spliceEventID: Long = 0
    var spliceEventCancelIndicator: Boolean = false
    var outOfNetworkIndicator: Boolean = false
    var programSpliceFlag: Boolean = false
    var durationFlag: Boolean = false
    var spliceImmediateFlag: Boolean = false
    var spliceTime: SpliceTime = SpliceTime()
    /**
     * A val, so a parser fills its fields in place; it is never null, even when durationFlag is
     * false.
     */
    val breakDuration: BreakDuration = BreakDuration()
    var uniqueProgramID: Int = 0
    var availNum: Byte = 0
    var availsExpected: Byte = 0
}
