/*
 * Decodes base64 SCTE-35 splice info sections with Decoder.base64Decoder and checks the decoded
 * command, descriptor and CRC fields against expected constants. A truncated input must throw
 * IllegalArgumentException.
 */
package com.solroria.scte35

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DecoderTest {

    @Test
    fun decodesSpliceInsertWithBreakDurationAndAvailDescriptor() {
        val section = Decoder.base64Decoder("/DAvAAAAAAAA///wFAVIAACPf+/+c2nALv4AUsz1AAAAAAAKAAhDVUVJAAABNWLbowo=").spliceInfoSection

        // If the command decodes to another type, this cast fails with ClassCastException rather
        // than an assertion message.
        val event = (section.spliceCommand as SpliceCommand.Insert).event
        assertEquals(0x4800008FL, event.eventId)
        assertTrue(event.outOfNetwork)
        assertEquals(SpliceMode.Program, event.mode)
        assertEquals(0x7369C02EL, event.spliceTime?.ptsTime)
        assertEquals(BreakDuration(true, 5426421L), event.breakDuration)
        assertEquals(309L, (section.firstDescriptor() as SpliceDescriptor.Avail).providerAvailId)
        assertEquals(0x62DBA30AL, section.crc32)
    }

    @Test
    fun decodesTimeSignalSegmentationDescriptor() {
        val section = Decoder.base64Decoder("/DA0AAAAAAAA///wBQb+cr0AUAAeAhxDVUVJSAAAjn/PAAGlmbAICAAAAAAsoKGKNAIAmsnRfg==").spliceInfoSection

        assertEquals(0x72BD0050L, (section.spliceCommand as SpliceCommand.TimeSignal).timeSignal.ptsTime)
        val segmentation = section.firstDescriptor() as SpliceDescriptor.Segmentation
        assertEquals(SegmentationType.ProviderPlacementOpportunityStart, segmentation.segmentationType)
        assertEquals(27630000L, segmentation.duration)
        // Long division truncates, so 27630000 divided by SCTE35.ClockFrequency must give exactly
        // 307 whole units.
        assertEquals(307L, segmentation.duration!! / SCTE35.ClockFrequency)
        assertEquals(UPID.Type.TI.ordinal, segmentation.upidType)
        // assertArrayEquals is needed because assertEquals on a ByteArray compares references.
        // Bytes above 0x7f need toByte() to fit the signed Byte.
        assertArrayEquals(byteArrayOf(0, 0, 0, 0, 0x2c, 0xa0.toByte(), 0xa1.toByte(), 0x8a.toByte()), segmentation.upid!![0].bytes)
        assertEquals(2, segmentation.segmentNum)
    }

    @Test(expected = IllegalArgumentException::class)
    fun truncatedSectionIsRejected() {
        // Either the decoder call or the property read must throw, and the result is never used.
        Decoder.base64Decoder("/DAvAAAAAAAA///wFAVIAACPf+/+").spliceInfoSection
    }
}
