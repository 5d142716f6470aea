/*
 * Checks PlaylistFactory.parsePlaylist on HLS text. A media playlist should yield per-segment
 * start times, program date times, key tags and SCTE-35 cue data. A master playlist should
 * round-trip through toString and reprint a changed URI line. Text without the playlist header
 * should give null.
 */
package com.solroria.hlsparserj

import com.solroria.scte35.Decoder
import com.solroria.scte35.SegmentationType
import com.solroria.scte35.SpliceDescriptor
import com.solroria.scte35.firstDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistFactoryTest {

    @Test
    fun readsMediaPlaylistSegmentsAndScte35Cue() {
        val cue = "/DA0AAAAAAAA///wBQb+cr0AUAAeAhxDVUVJSAAAjn/PAAGlmbAICAAAAAAsoKGKNAIAmsnRfg=="
        val playlist = PlaylistFactory.parsePlaylist(
            PlaylistVersion.TWELVE,
            "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:100\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,AAAA\",KEYFORMAT=\"urn:uuid:x\"\n" +
                "#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:00.000Z\n#EXTINF:6.0,\nseg100.ts\n" +
                "#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-1\",TYPE=0x34,ELAPSED=2.5\n#EXTINF:4.5,\nseg101.ts\n#EXT-X-ENDLIST\n"
        ) as MediaPlaylist

        assertEquals(100, playlist.mediaSequence?.sequenceNumber)
        val (first, second) = playlist.segments.map { it!! }
        // The program date time belongs to the first segment. The second segment's pdt is that
        // instant in epoch ms plus the first EXTINF of 6.0 s, which is 6000 ms, and its startTime
        // is 6.0.
        assertEquals(1704067200000L + 6000L, second.pdt)
        assertEquals(6.0f, second.startTime)
        assertEquals("urn:uuid:x", com.solroria.hlsparserj.tags.media.Key(first.tags.first { it.tag?.tagName == "EXT-X-KEY" }.tag).keyFormat)
        assertNull(first.scte35)
        assertEquals("brk-1", second.scte35?.id)
        assertEquals(2.5f, second.breakElapsed)
        // The segment keeps the cue text raw. Decoding it with the SCTE-35 decoder should give a
        // segmentation descriptor whose type matches the id the parser stored from the TYPE
        // attribute.
        val descriptor = Decoder.base64Decoder(second.scte35!!.cue!!).spliceInfoSection.firstDescriptor() as SpliceDescriptor.Segmentation
        assertEquals(SegmentationType.ProviderPlacementOpportunityStart.id, second.scte35!!.type)
        assertEquals(SegmentationType.ProviderPlacementOpportunityStart, descriptor.segmentationType)
        assertEquals("#EXT-X-ENDLIST", playlist.tags.last().rawTag)
    }

    @Test
    fun masterPlaylistKeepsQuotesWhenATagIsRewritten() {
        val text = "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",URI=\"audio/en.m3u8\"\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\"\nvideo/800k.m3u8\n"
        val master = PlaylistFactory.parsePlaylist(PlaylistVersion.TWELVE, text) as MasterPlaylist

        assertTrue(master.isMasterPlaylist)
        assertEquals("audio/en.m3u8", master.alternateRenditions!!.single().uri)
        assertEquals("video/800k.m3u8", master.variantStreams!!.single().uri)
        // With no edits, toString must reproduce the input exactly, newlines included.
        assertEquals(text, master.toString())

        // Index 2 is the EXT-X-STREAM-INF entry, after the header and EXT-X-MEDIA. Replacing its
        // uri must change only the line beneath it and keep AUDIO="aud" quoted.
        master.tags[2].uri = "https://cdn.example/video/800k.m3u8"
        assertTrue(master.toString().endsWith("#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\"\nhttps://cdn.example/video/800k.m3u8\n"))
    }

    @Test
    fun textWithoutHeaderIsNoPlaylist() {
        // With no playlist header the result is null, not an exception.
        assertNull(PlaylistFactory.parsePlaylist(PlaylistVersion.TWELVE, "<html></html>"))
    }
}
