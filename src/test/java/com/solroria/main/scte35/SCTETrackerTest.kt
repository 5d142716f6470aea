package com.solroria.main.scte35

import android.os.Looper
import com.solroria.common.json.JsonConverter
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.hlsparserj.MediaPlaylist
import com.solroria.hlsparserj.PlaylistFactory
import com.solroria.hlsparserj.PlaylistVersion
import com.solroria.main.OutboundBus
import com.solroria.main.events.ScteBreakStartEvent
import com.solroria.main.events.ScteProgramStartEvent
import com.solroria.main.parser.HlsPlaylistInterceptor
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.CurrentTimeUpdatedAction
import com.solroria.scte35.Decoder
import com.solroria.scte35.SegmentationType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SCTETrackerTest {

    // time_signal with a BreakStart segmentation descriptor of 30 s whose MID UPID holds a CAID
    // ("cuetype=affiliate&key=station&value=K123") and an asset id ("asset-1").
    private val cue = "/DBfAAAAAAAA///wBQb+EjRWeABJAkdDVUVJAAAAAX//AAApMuANMwEoY3VldHlwZT1hZmZpbGlhdGUma2V5PXN0YXRpb24mdmFsdWU9SzEyMwMHYXNzZXQtMSIAAAAAAAA="

    @Test
    fun breakStartCuePostsBreakStartEventWithItsIds() = runBlocking {
        ReStore.disposeStore()
        val playlist = PlaylistFactory.parsePlaylist(
            PlaylistVersion.TWELVE,
            "#EXTM3U\n#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-1\",TYPE=0x22\n#EXTINF:6.0,\nseg.ts\n"
        ) as MediaPlaylist
        val segment = playlist.segments.single()!!
        val events = mutableListOf<ScteBreakStartEvent>()
        val subscription = OutboundBus.getOutboundBus().on(ScteBreakStartEvent::class.java, "test").subscribe { events.add(it) }
        val tracker = SCTETracker(JsonConverter.Builder().build())

        tracker.process(ScteTagInfo(segment, Decoder.base64Decoder(cue).spliceInfoSection, ReTime.ZERO_TIME))

        val event = events.single()
        assertEquals("brk-1", event.id)
        assertEquals("asset-1", event.assetId)
        assertEquals("affiliate", event.caid?.cueType)
        assertEquals("K123", event.caid?.value)
        assertEquals(30f, event.duration!!, 0.001f)
        assertEquals(SegmentationType.BreakStart.id, event.segmentationTypeId)
        subscription.dispose()
        tracker.dispose()
    }

    /** A MID UPID that holds only a CAID gives an event with the CAID and no asset id. */
    @Test
    fun breakStartCueWithoutAssetIdPostsItsEvent() = runBlocking {
        // The cue above without its asset id UPID.
        val noAsset = "/DBWAAAAAAAA///wBQb+EjRWeABAAj5DVUVJAAAAAX//AAApMuANKgEoY3VldHlwZT1hZmZpbGlhdGUma2V5PXN0YXRpb24mdmFsdWU9SzEyMyIAAAAAAAA="

        val events = breakStartEventsOf(noAsset)

        assertEquals("K123", events.single().caid?.value)
        assertEquals(null, events.single().assetId)
    }

    /** A splice whose first descriptor is an avail descriptor still yields its break start event. */
    @Test
    fun breakStartCueAfterAnAvailDescriptorPostsItsEvent() = runBlocking {
        // An avail descriptor, then the cue above's segmentation descriptor.
        val availFirst = "/DBpAAAAAAAA///wBQb+EjRWeABTAAhDVUVJAAAACgJHQ1VFSQAAAAF//wAAKTLgDTMBKGN1ZXR5cGU9YWZmaWxpYXRlJmtleT1zdGF0aW9uJnZhbHVlPUsxMjMDB2Fzc2V0LTEiAAAAAAAA"

        assertEquals("asset-1", breakStartEventsOf(availFirst).single().assetId)
    }

    /** The program start tag of the first splice list goes out as a program start event before the first message. */
    @Test
    fun programStartOfTheFirstSpliceListIsPosted() = runBlocking {
        ReStore.disposeStore()
        // The cue above with the ProgramStart segmentation type.
        val startCue = "/DBfAAAAAAAA///wBQb+EjRWeABJAkdDVUVJAAAAAX//AAApMuANMwEoY3VldHlwZT1hZmZpbGlhdGUma2V5PXN0YXRpb24mdmFsdWU9SzEyMwMHYXNzZXQtMRAAAAAAAAA="
        val starts = mutableListOf<ScteProgramStartEvent>()
        val subscription = OutboundBus.getOutboundBus().on(ScteProgramStartEvent::class.java, "test").subscribe { starts.add(it) }
        val tracker = SCTETracker(JsonConverter.Builder().build())
        val start = ScteTagInfo(segment(startCue, "start-1", "0x10"), Decoder.base64Decoder(startCue).spliceInfoSection, ReTime.ZERO_TIME)
        val brk = ScteTagInfo(segment(cue, "brk-1", "0x22"), Decoder.base64Decoder(cue).spliceInfoSection, MilliSeconds(6000L))

        tracker.updateSplices(listOf(start, brk))
        tracker.process(brk)

        assertEquals("start-1", starts.single().id)
        subscription.dispose()
        tracker.dispose()
    }

    /** Processes one break cue (ID brk-1) on a fresh store and tracker; returns the break start events posted. */
    private suspend fun breakStartEventsOf(cue: String): List<ScteBreakStartEvent> {
        ReStore.disposeStore()
        val events = mutableListOf<ScteBreakStartEvent>()
        val subscription = OutboundBus.getOutboundBus().on(ScteBreakStartEvent::class.java, "test").subscribe { events.add(it) }
        val tracker = SCTETracker(JsonConverter.Builder().build())
        tracker.process(ScteTagInfo(segment(cue, "brk-1", "0x22"), Decoder.base64Decoder(cue).spliceInfoSection, ReTime.ZERO_TIME))
        subscription.dispose()
        tracker.dispose()
        return events
    }

    private fun segment(cue: String, id: String, type: String) = (PlaylistFactory.parsePlaylist(
        PlaylistVersion.TWELVE,
        "#EXTM3U\n#EXT-X-SCTE35:CUE=\"$cue\",ID=\"$id\",TYPE=$type\n#EXTINF:6.0,\nseg.ts\n"
    ) as MediaPlaylist).segments.single()!!

    /** A break cue that arrives with a refresh of the live playlist reaches the tracker. */
    @Test
    fun breakCueOfARefreshedPlaylistPostsItsBreakStartEvent() {
        ReStore.disposeStore()
        val events = java.util.Collections.synchronizedList(mutableListOf<ScteBreakStartEvent>())
        val subscription = OutboundBus.getOutboundBus().on(ScteBreakStartEvent::class.java, "test").subscribe { events.add(it) }
        val interceptor = HlsPlaylistInterceptor(JsonConverter.Builder().build())
        val tracker = SCTETracker(JsonConverter.Builder().build())
        val first = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:100\n#EXTINF:6.0,\nseg100.ts\n" +
            "#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-1\",TYPE=0x22\n#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n"
        interceptor.interceptManifest(first.byteInputStream())
        runUntil { ReStore.store.state.manifestState?.splices?.size == 1 }
        // The refresh brings a second break at 24 s.
        interceptor.interceptManifest((first + "#EXTINF:6.0,\nseg103.ts\n" +
            "#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-2\",TYPE=0x22\n#EXTINF:6.0,\nseg104.ts\n").byteInputStream())
        runUntil { ReStore.store.state.manifestState?.splices?.any { it.tag.scte35?.id == "brk-2" } == true }

        runUntil { tracker.incomingSpliceList.any { it.tag.scte35?.id == "brk-2" } }

        // The playhead moves on around 24 s (the store passes on changed states only). Each update
        // is checked on its own coroutine, so they are spaced for one to end before the next.
        var playhead = 23_600L
        runUntil(stepMs = 200) {
            ReStore.store.dispatch(CurrentTimeUpdatedAction(MilliSeconds(playhead++)))
            events.isNotEmpty()
        }

        assertEquals(listOf("brk-2"), events.map { it.id })
        subscription.dispose()
        tracker.dispose()
        interceptor.dispose()
    }

    private fun runUntil(stepMs: Long = 20, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(stepMs)
        }
    }
}
