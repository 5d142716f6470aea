/*
 * Exercises prefetching against a local HTTP server. The server logs every request path and serves
 * a DASH video manifest, a DASH text manifest, a Smooth Streaming manifest and segment bodies.
 * Most tests resolve a PrefetchingInternalComponent from the registered SDK's core container and
 * start it with a callback that collects PrefetchResponse values. They then check those responses,
 * the request log and the keys of the prefetch cache. The last test assembles a prefetch session
 * from a session container and waits for its segments to be cached. It then starts an ordinary
 * session with the prefetching controller and checks that no segment was fetched twice.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.PrefetchStageConfiguration
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.PrefetchingControllerArgs
import com.sky.core.player.sdk.data.PrefetchingOptions
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.di.SessionInjector
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionPrecursor
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.startTestSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import com.sky.core.player.sdk.noCapabilities
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.waitFor
import androidx.media3.datasource.cache.CacheDataSource
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.util.Capabilities
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

/** A prefetch of the start of a DASH VOD, as a prefetch session builds it from the SDK's core container; a session of a prefetched item plays it from the cache. */
@RunWith(RobolectricTestRunner::class)
class PrefetchingComponentTest {
    /**
     * Appended to from the server's handler threads while tests read it, hence the copy-on-write
     * list.
     */
    private val requests = CopyOnWriteArrayList<String>()

    /** Stand-in for the CDN: a 16 s DASH VOD, two video qualities, 4 s segments. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Four 4 s segments make up the 16 s. The URLs are relative to the manifest, so segment 2
        // of the high quality is /vod/high/2.m4s and its initialisation is /vod/high/init.mp4.
        val manifest = """<?xml version="1.0"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT16S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
              <Period id="p0" start="PT0S"><AdaptationSet mimeType="video/mp4" contentType="video">
                <SegmentTemplate timescale="1" duration="4" startNumber="1" initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s"/>
                <Representation id="low" codecs="avc1.42c01e" bandwidth="400000" width="640" height="360"/>
                <Representation id="high" codecs="avc1.42c01f" bandwidth="1200000" width="1280" height="720"/>
              </AdaptationSet></Period>
            </MPD>""".toByteArray()
        // A playable 8 s DASH VOD: one WebVTT text track (media3 plays it without decoders), 4 s segments, a cue each.
        val textManifest = """<?xml version="1.0"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT8S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
              <Period id="p0" start="PT0S"><AdaptationSet contentType="text" mimeType="text/vtt" lang="en">
                <Role schemeIdUri="urn:mpeg:dash:role:2011" value="main"/>
                <SegmentTemplate timescale="1" duration="4" startNumber="1" media="${'$'}Number${'$'}.vtt"/>
                <Representation id="text" bandwidth="1000"/>
              </AdaptationSet></Period>
            </MPD>""".toByteArray()
        // A Smooth Streaming VOD: one 16 s video quality.
        val ssManifest = """<?xml version="1.0"?>
            <SmoothStreamingMedia MajorVersion="2" MinorVersion="0" TimeScale="10000000" Duration="160000000">
              <StreamIndex Type="video" Name="video" Chunks="4" QualityLevels="1" Url="QualityLevels({bitrate})/Fragments(video={start time})">
                <QualityLevel Index="0" Bitrate="1200000" FourCC="AVC1" MaxWidth="1280" MaxHeight="720"/>
                <c d="40000000"/><c d="40000000"/><c d="40000000"/><c d="40000000"/>
              </StreamIndex>
            </SmoothStreamingMedia>""".toByteArray()
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests += path
            // Order matters. The exact paths come first, so /ss/Manifest and /text/manifest.mpd
            // are not caught by the later checks. Any other .mpd, such as /vod/manifest.mpd, gets
            // the video manifest, and everything else gets 1 000 bytes of ones.
            val body = when {
                path == "/text/manifest.mpd" -> textManifest
                path == "/ss/Manifest" -> ssManifest
                // Segment n's cue runs from 4n − 4 to 4n s, so 2.vtt covers 00:00:04.000 to
                // 00:00:08.000; the single seconds digit fits segments 1 and 2, the two that the 8
                // s text manifest lists.
                path.endsWith(".vtt") -> path.substringAfterLast('/').substringBefore('.').toInt().let { "WEBVTT\n\n00:00:0${4 * it - 4}.000 --> 00:00:0${4 * it}.000\nsegment $it\n" }.toByteArray()
                path.endsWith(".mpd") -> manifest
                else -> ByteArray(1_000) { 1 }
            }
            // The body is built before the headers, so its exact length is sent.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0)
        unregisterTestSdk()
    }

    /**
     * A getter, since the port is known only once the server has bound.
     */
    private val url get() = "http://127.0.0.1:${server.address.port}/vod/manifest.mpd"

    /**
     * Only the transport and URL vary; the content is vod-1 with no bookmark and no DRM.
     */
    private fun playout(transport: String, url: String = this.url) = VodPlayoutResponse(
        session = OVP.Session.Original(url),
        protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
        asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities(transport, "NONE", OVP.VideoCodec.H264, OVP.AudioCodec.AAC, "ISOBMFF", OVP.ColorSpace.SDR)),
        bookmark = null,
        contentId = "vod-1",
    )

    /** What SessionPrecursorImpl resolves for a prefetch session, from the SDK's core container. */
    private fun prefetchingComponent(args: (Capabilities) -> PrefetchingComponentArgs): PrefetchingInternalComponent =
        registerTestSdk().dependencies.coreInjector.direct.instance(arg = args(noCapabilities()))

    @Test
    fun aStreamOfAnotherTransportIsNotPrefetched() {
        val responses = mutableListOf<PrefetchResponse>()
        prefetchingComponent { PrefetchingComponentArgs(playout("MP4"), bookmarkMs = 0, capabilities = it) }.start(null) { responses += it }

        // Asserted right after start returns, so the single failure has already been delivered;
        // its message carries the transport as given.
        assertEquals("Transport Type: MP4", (responses.single() as PrefetchResponse.Failed).exception.message)
        // Refused before any request reaches the server.
        assertEquals(emptyList<String>(), requests.toList())
    }

    @Test
    fun aSmoothStreamingPlayoutPreparesButHasNoDownloader() {
        // Served by the exact-path branch, not the .mpd one.
        val ssUrl = "http://127.0.0.1:${server.address.port}/ss/Manifest"
        val responses = CopyOnWriteArrayList<PrefetchResponse>()
        prefetchingComponent { PrefetchingComponentArgs(playout("HSS", ssUrl), bookmarkMs = 0, capabilities = it) }.start(null) { responses += it }

        // Waits for a response other than PrefetchedItemReady, which marks the prefetch's end.
        waitFor("the prefetch's end") { responses.any { it !is PrefetchResponse.PrefetchedItemReady } }
        assertEquals(PrefetchResponse.PrefetchedItemReady(PrefetchedItemImpl(ssUrl)), responses.first())
        // The item is reported ready for the Smooth Streaming URL first; the failure that follows
        // names the transport as ss, not the HSS given.
        assertEquals("Transport Type: ss", (responses.last() as PrefetchResponse.Failed).exception.message)
    }

    @Test
    fun theSelectedQualityIsCachedFromTheBookmarkForTheCacheDuration() {
        // From 5 s, for the default 10 s.
        val component = prefetchingComponent { PrefetchingComponentArgs(playout("DASH"), bookmarkMs = 5_000, capabilities = it) }
        val responses = CopyOnWriteArrayList<PrefetchResponse>()
        component.start(null) { responses += it }

        waitFor("the prefetch's end") { responses.any { it !is PrefetchResponse.PrefetchedItemReady } }

        val item = PrefetchedItemImpl(url)
        // Exactly two responses in this order, each holding an item equal to one built from the
        // same URL.
        assertEquals(listOf(PrefetchResponse.PrefetchedItemReady(item), PrefetchResponse.Completed(item)), responses.toList())
        // Only the quality at or above the 700 kbps floor, segments 2-4 (4-16 s) with its initialisation.
        assertEquals(listOf("/vod/high/2.m4s", "/vod/high/3.m4s", "/vod/high/4.m4s", "/vod/high/init.mp4"),
            requests.filter { "/vod/" in it && !it.endsWith(".mpd") }.sorted())
        // The 5 s bookmark falls in segment 2 (4–8 s), and 5 + 10 = 15 s falls in segment 4 (12–16
        // s). So segments 2–4 and the initialisation make the four cache keys under /vod/high/ in
        // the cache bound under the prefetch_storage_cache tag.
        val cache = CoreSDK.get().dependencies.coreInjector.direct.instance<CacheDataSource.Factory>(tag = "prefetch_storage_cache").cache!!
        assertEquals(4, cache.keys.count { "/vod/high/" in it })
        component.stop()
    }

    @Test
    fun aSessionOfAPrefetchedItemReadsTheSegmentsFromThePrefetchCache() {
        val textUrl = "http://127.0.0.1:${server.address.port}/text/manifest.mpd"
        // The app's video-platform provider: a VOD playout of the text stream.
        val provider = object : TestOvpIntegrationProvider() {
            // Answers every VOD playout request with the text stream's playout, synchronously; the
            // cast is needed because the callback's type argument is a wildcard.
            override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
                @Suppress("UNCHECKED_CAST")
                (callback as Completable<Any>).onComplete(playout("DASH", textUrl))
            }
        }
        // Registers with this provider, so both the prefetch and the later session get the same
        // playout.
        val sdk = registerTestSdk(provider)
        val injector = sdk.dependencies.coreInjector.direct
        val item = OvpSessionItem("text-1", assetType = PlaybackType.VOD)
        // A prefetch session as the SDK builds one (no entry point in the code base starts it): a precursor from a session
        // container for the item that runs every stage and then downloads the stream's start, under a prefetching controller.
        val scope = injector.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE")
        // Resolved from a session container for the item, with prefetching arguments: ads included
        // in the prefetch stages, default options and metadata, and the SDK's async scope.
        val precursor = SessionInjector(sdk.dependencies.coreInjector, SessionOptions(), item).direct.instance<PrefetchingControllerArgs, SessionPrecursor>(arg = PrefetchingControllerArgs(
            item, PrefetchingOptions(PrefetchStageConfiguration.INCLUDE_ADS), SessionOptions(), SessionMetadata(), scope))
        // A fresh container; the same controller is handed to the session started below.
        val prefetch = PrefetchingControllerImpl(precursor, scope, PrefetchContainerImpl())
        // Blocks the test thread until the precursor answers; the cached segments are then polled
        // for below.
        runBlocking { precursor.requestPrecursorResponse(item, isPrefetchSession = true) }
        val cache = injector.instance<CacheDataSource.Factory>(tag = "prefetch_storage_cache").cache!!
        // The 8 s text stream has two 4 s segments; each key must hold at least one cached span,
        // not merely exist.
        waitFor("both segments cached", details = { "requested: $requests" }) { cache.keys.count { it.endsWith(".vtt") && cache.getCachedSpans(it).isNotEmpty() } == 2 }

        val statuses = CopyOnWriteArrayList<SessionStatus>()
        // Started with the same prefetching controller that ran the prefetch.
        sdk.startTestSession(item, object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) { statuses += status }
        }, prefetchingController = prefetch)
        // Waits for PLAYING among all statuses seen so far.
        waitFor("playing", details = { "statuses: $statuses" }) { SessionStatus.PLAYING in statuses }

        // Each segment was fetched once, by the prefetch: the session played the first one (at least) from the cache.
        assertEquals(mapOf("/text/1.vtt" to 1, "/text/2.vtt" to 1), requests.filter { it.endsWith(".vtt") }.groupingBy { it }.eachCount())
    }
}
