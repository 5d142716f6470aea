package com.solroria.main.parser

import android.os.Looper
import com.solroria.androidadinsertion.model.CueData
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.PlayerVars
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.Seconds
import com.solroria.common.time.TimeRange
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.PlayerVarsUpdatedAction
import com.squareup.moshi.FromJson
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A live media playlist is intercepted into ad cues, SCTE-35 messages, PDT ranges and PSSH. */
@RunWith(RobolectricTestRunner::class)
class HlsPlaylistInterceptorTest {

    // Other tests leave state in the process-wide store.
    @Before
    fun freshStore() = ReStore.disposeStore()

    // time_signal, BreakStart of 30 s, MID UPID with CAID "cuetype=affiliate&key=station&value=K123" and asset "asset-1"
    private val cue = "/DBfAAAAAAAA///wBQb+EjRWeABJAkdDVUVJAAAAAX//AAApMuANMwEoY3VldHlwZT1hZmZpbGlhdGUma2V5PXN0YXRpb24mdmFsdWU9SzEyMwMHYXNzZXQtMSIAAAAAAAA="
    // Widevine PSSH whose data holds "cms1;asset1"
    private val pssh = "AAAAS3Bzc2gBAAAA7e+LqXnWSs6jyCfc1R0h7QAAAAERERERIiIzM0REVVVmZnd3AAAAFxIDeHl6IhBZMjF6TVR0aGMzTmxkREU9"

    @Test
    fun livePlaylistGivesAdCueScteMessagePdtRangeAndPssh() {
        val playlist = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:100\n" +
            "#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,$pssh\",KEYFORMAT=\"${HlsPlaylistInterceptor.WIDEVINE_KEYFORMAT}\"\n" +
            "#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z\n#EXTINF:6.0,\nseg100.ts\n" +
            "#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-1\",TYPE=0x22\n#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n"
        val interceptor = HlsPlaylistInterceptor(JsonConverter.Builder().build())

        interceptor.interceptManifest(playlist.byteInputStream())

        val deadline = System.currentTimeMillis() + 10_000
        while (ReStore.store.state.manifestState?.psshInfo?.companyId != "cms1" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val state = ReStore.store.state
        val breakCue = state.adState!!.adCues!!.single { it.id == "brk-1" }
        assertEquals("preroll", state.adState!!.adCues!!.first().id)
        assertEquals(Seconds(30).asMilliSeconds(), breakCue.duration.asMilliSeconds())
        assertEquals(101, breakCue.segmentIdx)
        assertEquals("K123", breakCue.caid?.value)
        assertEquals("asset-1", breakCue.assetId)
        // the cue starts 6 s after the playlist's first program date time
        assertEquals(MilliSeconds(6000).asMilliSeconds(), breakCue.timeRange.start.asMilliSeconds())
        assertEquals(1, state.manifestState!!.splices!!.size)
        assertEquals("asset1", state.manifestState!!.psshInfo!!.assetId)
        interceptor.dispose()
    }

    /** A SCTE-35 tag still in the window on a refresh stays one message. */
    @Test
    fun refreshWithTheSameScte35TagKeepsOneMessage() {
        val first = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:100\n#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z\n#EXTINF:6.0,\nseg100.ts\n" +
            "#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-1\",TYPE=0x22\n#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n"
        val refresh = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:101\n#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:06.000Z\n" +
            "#EXT-X-SCTE35:CUE=\"$cue\",ID=\"brk-1\",TYPE=0x22\n#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n#EXTINF:6.0,\nseg103.ts\n#EXTINF:6.0,\nseg104.ts\n"
        val interceptor = HlsPlaylistInterceptor(JsonConverter.Builder().build())

        interceptor.interceptManifest(first.byteInputStream())
        interceptor.interceptManifest(refresh.byteInputStream())
        // the refresh's four segments define the duration; then the rest of its actions land
        idleUntil(10_000) { ReStore.store.state.manifestState?.duration?.asMilliSeconds() == 24_000L }
        idleUntil(300) { false }

        assertEquals(1, ReStore.store.state.manifestState!!.splices!!.size)
        interceptor.dispose()
    }

    /** A SCTE-35 payload that does not decode fails that parse only: nothing reaches the thread, and the next refresh parses. */
    @Test
    fun undecodableScte35PayloadDoesNotEscapeTheParse() {
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught.add(e) } }
        try {
            // the payload ends after its table id and first flags
            val broken = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:100\n#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z\n#EXTINF:6.0,\nseg100.ts\n" +
                "#EXT-X-SCTE35:CUE=\"/DA=\",ID=\"brk-1\"\n#EXTINF:6.0,\nseg101.ts\n"
            val refresh = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:101\n#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:06.000Z\n" +
                "#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n#EXTINF:6.0,\nseg103.ts\n"
            val interceptor = HlsPlaylistInterceptor(JsonConverter.Builder().build())

            interceptor.interceptManifest(broken.byteInputStream())
            interceptor.interceptManifest(refresh.byteInputStream())
            idleUntil(10_000) { ReStore.store.state.manifestState?.duration?.asMilliSeconds() == 18_000L }
            idleUntil(500) { synchronized(uncaught) { uncaught.isNotEmpty() } }

            assertEquals(18_000L, ReStore.store.state.manifestState?.duration?.asMilliSeconds())
            assertEquals(listOf<Throwable>(), synchronized(uncaught) { uncaught.toList() })
            interceptor.dispose()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    /** Each gap between PDT ranges is measured from the end of the range just before it. */
    @Test
    fun offsetForAPdtSumsTheGapsBetweenSuccessiveRanges() {
        fun range(from: Long, to: Long) = PdtTimeRanges(TimeRange(Seconds(from), Seconds(to)), TimeRange(Seconds(from), Seconds(to)))
        val state = ParserState(timeRanges = mutableListOf(range(0, 10), range(4, 8), range(6, 12), range(20, 30)))

        // range 0 ends at 10 s and range 1 starts at 4 s (6 s), range 1 ends at 8 s and range 2 starts at 6 s (2 s)
        assertEquals(Seconds(8).asMilliSeconds(), state.calculateOffsetForPdt(Seconds(25)).asMilliSeconds())
    }

    /** A refresh that arrives while the parse before it still runs is parsed after that parse. */
    @Test
    fun refreshDuringAParseWaitsForIt() {
        ReStore.store.dispatch(PlayerVarsUpdatedAction(PlayerVars().apply { allowDPIAdCues = true }))
        val firstParseAtCaid = CountDownLatch(1)
        val resume = CountDownLatch(1)
        // holds the first parse at its CAID lookup until the refresh has had its chance to run
        val converter = JsonConverter.Builder().defineCustomAdapter(object {
            @FromJson fun cueData(json: Map<String, String>): CueData {
                firstParseAtCaid.countDown()
                resume.await(10, TimeUnit.SECONDS)
                return CueData(json.getValue("cueType"), json.getValue("key"), json.getValue("value"))
            }
        }).build()
        val caid = Base64.getEncoder().encodeToString("{\"cueType\":\"affiliate\",\"key\":\"station\",\"value\":\"K123\"}".toByteArray())
        val first = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:100\n#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:00.000Z\n#EXTINF:6.0,\nseg100.ts\n" +
            "#EXT-X-CUE:TYPE=SpliceOut,ID=\"dpi-1\",DURATION=30,CAID=\"$caid\"\n#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n"
        val refresh = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:101\n#EXT-X-PROGRAM-DATE-TIME:2026-01-01T00:00:06.000Z\n" +
            "#EXTINF:6.0,\nseg101.ts\n#EXTINF:6.0,\nseg102.ts\n#EXTINF:6.0,\nseg103.ts\n#EXTINF:6.0,\nseg104.ts\n"
        val interceptor = HlsPlaylistInterceptor(converter)

        interceptor.interceptManifest(first.byteInputStream())
        firstParseAtCaid.await(10, TimeUnit.SECONDS)
        interceptor.interceptManifest(refresh.byteInputStream())
        idleUntil(1_000) { ReStore.store.state.manifestState?.entryIdx != null }
        resume.countDown()
        // both parsed: the first playlist's cue is listed and the refresh's four segments define the duration last
        idleUntil(10_000) {
            ReStore.store.state.adState?.adCues?.any { it.id == "dpi-1" } == true &&
                ReStore.store.state.manifestState?.duration?.asMilliSeconds() == 24_000L
        }

        val state = ReStore.store.state
        assertEquals(listOf("preroll", "dpi-1"), state.adState!!.adCues!!.map { it.id })
        // set from the first playlist parsed: sequence 100 plus 3 segments, 3 before the live edge
        assertEquals(100, state.manifestState!!.entryIdx)
        interceptor.dispose()
    }

    private fun idleUntil(millis: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
