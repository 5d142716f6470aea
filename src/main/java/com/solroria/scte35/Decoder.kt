/*
 * Decodes a binary SCTE-35 splice_info_section (as carried Base64 in HLS #EXT-X-SCTE35/DATERANGE
 * tags). Reading past the section's end, or a table id other than 0xFC, throws
 * IllegalArgumentException. Encrypted sections keep their command as Private bytes.
 */
package com.solroria.scte35

import java.util.Base64

/**
 * The whole array is taken as one section starting at byte 0; every reader below moves one shared
 * bit cursor forward in the order the fields are laid out.
 */
class Decoder(private val data: ByteArray) {

    /**
     * Offset in bits from the start of data. Each read depends on the one before it having left
     * the cursor in the right place.
     */
    private var bitPos = 0

    /**
     * decode runs on first access and its result is kept for later accesses.
     */
    val spliceInfoSection: SpliceInfoSection by lazy { decode() }

    /**
     * Bits are read most significant first. For a byte 0xA0, bits(3) reads 1, 0, 1 and gives 5.
     * toInt sign-extends a byte such as 0xFC, but only the bit masked by and 1 is kept, so the
     * result is still right.
     */
    private fun bits(count: Int): Long {
        // The check runs before any bit is read, so a failing read leaves the cursor unchanged.
        require(bitPos + count <= data.size * 8) { "SCTE-35 section ends early (bit $bitPos + $count)" }
        var value = 0L
        repeat(count) {
            val byte = data[bitPos ushr 3].toInt()
            val bit = (byte ushr (7 - (bitPos and 7))) and 1
            value = (value shl 1) or bit.toLong()
            bitPos++
        }
        return value
    }

    private fun int(count: Int): Int = bits(count).toInt()
    private fun flag(): Boolean = bits(1) == 1L
    private fun skip(count: Int) { bits(count) }
    private val bytePos: Int get() = bitPos ushr 3

    /**
     * Reads whole bytes only, so the cursor must sit on a byte boundary.
     */
    private fun bytes(count: Int): ByteArray {
        require(bitPos % 8 == 0 && bytePos + count <= data.size) { "SCTE-35 section ends early" }
        val out = data.copyOfRange(bytePos, bytePos + count)
        bitPos += count * 8
        return out
    }

    private fun decode(): SpliceInfoSection {
        val tableId = int(8)
        require(tableId == 0xFC) { "Not a splice_info_section: table id $tableId" }
        skip(1 + 1 + 2) // section_syntax_indicator, private_indicator, sap_type
        val sectionLength = int(12)
        // section_length counts from the byte just after its own field, which is byte 3. A length
        // of 37 gives sectionEnd 40, and the CRC takes its last 4 bytes.
        val sectionEnd = bytePos + sectionLength
        val protocolVersion = int(8)
        val encrypted = flag()
        val encryptionAlgorithm = int(6)
        val ptsAdjustment = bits(33)
        val cwIndex = int(8)
        val tier = int(12)
        val commandLength = int(12)
        val commandType = int(8)
        // The byte offset just after splice_command_type, where splice_command_length starts
        // counting.
        val commandStart = bytePos
        val command = if (encrypted) {
            SpliceCommand.Private(commandType.toLong(), bytes(commandLengthOr(commandLength, commandStart, sectionEnd)).toUByteArray())
        } else {
            readCommand(commandType, commandLength)
        }
        // A known command length (not 0xFFF) is authoritative for where the descriptors start.
        if (commandLength != 0xFFF) bitPos = (commandStart + commandLength) * 8
        // Encrypted sections leave descriptors null, not an empty list.
        var descriptors: List<SpliceDescriptor>? = null
        if (!encrypted) {
            val loopLength = int(16)
            val loopEnd = bytePos + loopLength
            val list = mutableListOf<SpliceDescriptor>()
            // Reading needs at least a tag byte and a length byte; a lone trailing byte is passed
            // over by the jump to loopEnd.
            while (bytePos + 2 <= loopEnd) {
                list.add(readDescriptor())
            }
            bitPos = loopEnd * 8
            descriptors = list
        }
        // The CRC is always read from the section's last 4 bytes, wherever the descriptors ended;
        // if sectionEnd lies outside data, crc is 0.
        val crc = if (sectionEnd >= 4 && sectionEnd <= data.size) {
            bitPos = (sectionEnd - 4) * 8
            bits(32)
        } else 0L
        return SpliceInfoSection(tableId, protocolVersion, encrypted, encryptionAlgorithm, ptsAdjustment, cwIndex, tier, command, descriptors, crc)
    }

    /**
     * 0xFFF marks an unknown command length, so it runs up to the CRC: with sectionEnd 40 and
     * start 14 that gives 40 - 4 - 14 = 22 bytes.
     */
    private fun commandLengthOr(length: Int, start: Int, sectionEnd: Int): Int =
        if (length != 0xFFF) length else maxOf(0, sectionEnd - 4 - start)

    /**
     * Bandwidth reservation and null commands read no body. Any other type reads a 32-bit
     * identifier and then length - 4 bytes, or no bytes when the length is 0xFFF.
     */
    private fun readCommand(type: Int, length: Int): SpliceCommand = when (type) {
        0x00 -> SpliceCommand.Null
        0x04 -> SpliceCommand.Schedule(Array(int(8)) { readScheduleEvent() })
        0x05 -> SpliceCommand.Insert(readInsertEvent())
        0x06 -> SpliceCommand.TimeSignal(readSpliceTime())
        0x07 -> SpliceCommand.BandwidthReservation
        else -> {
            val id = bits(32)
            SpliceCommand.Private(id, bytes(maxOf(0, (if (length == 0xFFF) 0 else length) - 4)).toUByteArray())
        }
    }

    /**
     * When time_specified_flag is set, 6 reserved bits and a 33-bit PTS make 40 bits; otherwise 7
     * reserved bits make one byte and ptsTime is left unset.
     */
    private fun readSpliceTime(): SpliceTime {
        val time = SpliceTime()
        if (flag()) {
            skip(6)
            time.ptsTime = bits(33)
        } else {
            skip(7)
        }
        return time
    }

    private fun readBreakDuration(): BreakDuration {
        val autoReturn = flag()
        skip(6)
        return BreakDuration(autoReturn, bits(33))
    }

    /**
     * Immediate takes precedence over program when choosing mode. A program splice time is read
     * only when the splice isn't immediate, and component times are read only then too.
     */
    private fun readInsertEvent(): SpliceEventInsert {
        val event = SpliceEventInsert()
        event.eventId = bits(32)
        event.cancelIndicator = flag()
        skip(7)
        if (!event.cancelIndicator) {
            event.outOfNetwork = flag()
            val programSplice = flag()
            val durationFlag = flag()
            val immediate = flag()
            skip(4)
            event.mode = when {
                immediate -> SpliceMode.Immediate
                programSplice -> SpliceMode.Program
                else -> SpliceMode.Component
            }
            if (programSplice && !immediate) event.spliceTime = readSpliceTime()
            if (!programSplice) {
                event.components = Array(int(8)) {
                    val tag = int(8)
                    SpliceEventInsert.Component(tag, if (immediate) null else readSpliceTime())
                }
            }
            if (durationFlag) event.breakDuration = readBreakDuration()
            event.uniqueProgramId = int(16)
            event.availNum = int(8)
            event.availsExpected = int(8)
        }
        return event
    }

    /**
     * Schedule events carry a 32-bit splice time instead of a SpliceTime, and they have 5 reserved
     * bits where insert events have 4 plus an immediate flag.
     */
    private fun readScheduleEvent(): SpliceEventSchedule {
        val event = SpliceEventSchedule()
        event.eventId = bits(32)
        event.cancelIndicator = flag()
        skip(7)
        if (!event.cancelIndicator) {
            event.outOfNetwork = flag()
            val programSplice = flag()
            val durationFlag = flag()
            skip(5)
            if (programSplice) {
                event.mode = SpliceMode.Program
                event.spliceTime = bits(32)
            } else {
                event.mode = SpliceMode.Component
                event.components = Array(int(8)) { SpliceEventSchedule.Component(int(8), bits(32)) }
            }
            if (durationFlag) event.breakDuration = readBreakDuration()
            event.uniqueProgramId = int(16)
            event.availNum = int(8)
            event.availsExpected = int(8)
        }
        return event
    }

    /**
     * The identifier is read only when the descriptor holds at least 4 bytes. Every case is
     * followed by a jump to end, so a body read short or long still leaves the next descriptor
     * aligned.
     */
    private fun readDescriptor(): SpliceDescriptor {
        val tag = int(8)
        val length = int(8)
        val end = bytePos + length
        val identifier = if (length >= 4) bits(32) else 0L
        val descriptor = when (tag) {
            0x00 -> SpliceDescriptor.Avail(identifier, bits(32))
            0x01 -> {
                val preroll = int(8)
                val count = int(3)
                skip(5)
                // The count is 3 bits, so the DTMF string has at most 7 characters.
                SpliceDescriptor.DTMF(identifier, preroll, String(bytes(count), Charsets.US_ASCII))
            }
            0x02 -> readSegmentation(identifier, end)
            0x03 -> SpliceDescriptor.Time(identifier, bits(48), bits(32), int(16))
            else -> SpliceDescriptor.Other(tag, identifier, bytes(maxOf(0, end - bytePos)))
        }
        bitPos = end * 8
        return descriptor
    }

    /**
     * A cancelled segmentation keeps only eventId: duration, upids and typeId stay null, and both
     * segment counts stay 0.
     */
    private fun readSegmentation(identifier: Long, end: Int): SpliceDescriptor.Segmentation {
        val eventId = bits(32)
        val cancel = flag()
        skip(7)
        var duration: Long? = null
        var upidType: Int? = null
        var upids: Array<UPID>? = null
        var typeId: Int? = null
        var segmentNum = 0
        var segmentsExpected = 0
        if (!cancel) {
            val programSegmentation = flag()
            val durationFlag = flag()
            skip(6) // delivery_not_restricted_flag and the restriction flags or reserved bits
            if (!programSegmentation) {
                // Each component takes 48 bits, which are skipped without being kept.
                repeat(int(8)) { skip(8 + 7 + 33) } // component_tag, reserved, pts_offset
            }
            if (durationFlag) duration = bits(40)
            upidType = int(8)
            val upidLength = int(8)
            upids = readUpids(upidType, upidLength)
            typeId = int(8)
            segmentNum = int(8)
            segmentsExpected = int(8)
        }
        return SpliceDescriptor.Segmentation(
            identifier, eventId, cancel, duration, upidType, upids,
            typeId?.let { SegmentationType.fromId(it) }, typeId, segmentNum, segmentsExpected
        )
    }

    /** A MID upid is a list of (type, length, bytes) upids; any other type is one upid. */
    private fun readUpids(type: Int, length: Int): Array<UPID> {
        // The type is matched against the ordinal of UPID.Type.MID, so the enum's declaration
        // order has to line up with the upid type numbers.
        if (type == UPID.Type.MID.ordinal) {
            val end = bytePos + length
            val list = mutableListOf<UPID>()
            while (bytePos + 2 <= end) {
                val innerType = int(8)
                val innerLength = int(8)
                list.add(UPID(innerType, bytes(innerLength)))
            }
            bitPos = end * 8
            return list.toTypedArray()
        }
        // A zero upid_length gives an empty array instead of a upid with no bytes.
        return if (length == 0) arrayOf() else arrayOf(UPID(type, bytes(length)))
    }

    companion object {
        /** A decoder of the Base64 text of a section; whitespace in the text is ignored. */
        @JvmStatic
        fun base64Decoder(base64: String): Decoder =
            Decoder(Base64.getMimeDecoder().decode(base64.trim()))
    }
}
