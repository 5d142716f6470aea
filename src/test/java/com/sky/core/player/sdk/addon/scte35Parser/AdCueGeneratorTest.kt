/*
 * Builds SCTE-35 splice_info_sections bit by bit with Bits, Base64-encodes them, and passes each
 * one to AdCueGenerator.generateAdCue. The cue is paired with a placement position and comes with
 * the list of allowed segmentation types. The tests cover three outcomes: a full cue with values
 * converted from 90 kHz ticks, null for a segmentation type that is not allowed, and a
 * Scte35ParseException for a table id that is not 0xFC.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.scte35Parser.data.MessageType
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationTypeId
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AdCueGeneratorTest {

    /** Writes fields MSB first, as SCTE-35 lays them out. */
    private class Bits {
        /**
         * Holds one '0' or '1' character per bit. bytes() cuts it into 8-character groups, so
         * every message must add up to whole bytes.
         */
        private val sb = StringBuilder()
        fun put(value: Long, count: Int) = apply {
            // For example, put(5, 3) appends "101", the highest bit first.
            for (i in count - 1 downTo 0) sb.append(if ((value shr i) and 1L == 1L) '1' else '0')
        }
        fun bytes(): ByteArray = sb.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
    }

    /** A time_signal at [pts] with one segmentation descriptor (ADI UPID [upid], [durationTicks]). */
    private fun timeSignalCue(tableId: Int = 0xFC, pts: Long, typeId: Int, upid: String, durationTicks: Long): String {
        // The length field counts the bytes after it: 4 (CUEI) + 4 (event id) + 1 + 1 (flags) + 5
        // (duration) + 1 (UPID type) + 1 (UPID length) + 3 (type, segment, count) = 20, plus the
        // UPID. For "ADBREAK1" that is 28.
        val descriptor = Bits()
            .put(0x02, 8).put(20L + upid.length, 8).put(0x43554549, 32) // tag, length, "CUEI"
            .put(1234, 32).put(0, 1).put(0x7F, 7) // event id, not cancelled
            .put(1, 1).put(1, 1).put(1, 1).put(0x1F, 5) // program, duration, no restrictions
            .put(0, 7).put(durationTicks, 33)
            .put(0x09, 8).put(upid.length.toLong(), 8)
            .also { bits -> upid.forEach { bits.put(it.code.toLong(), 8) } }
            .put(typeId.toLong(), 8).put(1, 8).put(1, 8) // type, segment 1 of 1
            .bytes()
        // The command length of 5 bytes is the 40 bits of splice_time: 1 + 6 + 33. The four zero
        // bytes added last fill the 32-bit CRC at the end of the section.
        val message = Bits()
            .put(tableId.toLong(), 8).put(0, 2).put(3, 2).put(0, 12) // section length unchecked
            .put(0, 8).put(0, 1).put(0, 6).put(0, 33) // version, not encrypted, pts_adjustment
            .put(0xFF, 8).put(0xFFF, 12).put(5, 12).put(0x06, 8) // cw, tier, command length, time_signal
            .put(1, 1).put(0x3F, 6).put(pts, 33)
            .put(descriptor.size.toLong(), 16)
            .bytes() + descriptor + Bits().put(0, 32).bytes()
        return Base64.getEncoder().encodeToString(message)
    }

    /**
     * Only these segmentation types may produce a cue.
     */
    private val allowed = listOf(SegmentationTypeId.PROVIDER_OPPORTUNITY_START, SegmentationTypeId.PROVIDER_ADVERTISEMENT_START)

    @Test
    fun aTimeSignalWithAPlacementOpportunityBecomesAnAdCue() {
        // 900_000 ticks is 10 s at 90 kHz. The duration of 2_700_000 ticks divided by 90 gives
        // 30_000 ms.
        val cue = timeSignalCue(pts = 900_000, typeId = 0x34, upid = "ADBREAK1", durationTicks = 2_700_000)

        val adCue = AdCueGenerator().generateAdCue(5000L to cue, allowed)!!

        // placementPosition is taken from the pair's first value (5000), not from the PTS.
        assertEquals(5000L, adCue.placementPosition)
        assertEquals(30_000L, adCue.duration)
        assertEquals("ADBREAK1", adCue.signalId)
        assertEquals(MessageType.TIME_SIGNAL, adCue.messageType)
        // The pts_adjustment written into the message is 0.
        assertEquals(900_000L to 0L, adCue.spliceTimeAndAdjustment)
        assertEquals(cue, adCue.cue)
        assertTrue(adCue.isValidSignal)
    }

    @Test
    fun aSegmentationTypeThatIsNotAllowedGivesNoCue() {
        // A type id that is not in allowed gives null, not an exception.
        val cue = timeSignalCue(pts = 900_000, typeId = 0x22, upid = "ADBREAK1", durationTicks = 2_700_000)

        assertNull(AdCueGenerator().generateAdCue(5000L to cue, allowed))
    }

    @Test(expected = Scte35ParseException::class)
    fun aSectionThatIsNotASpliceInfoSectionIsRejected() {
        // Only the table id differs from a valid cue.
        val cue = timeSignalCue(tableId = 0xFD, pts = 0, typeId = 0x34, upid = "X", durationTicks = 0)

        AdCueGenerator().generateAdCue(0L to cue, allowed)
    }
}
