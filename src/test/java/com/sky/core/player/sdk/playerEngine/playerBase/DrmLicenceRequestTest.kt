/*
 * Plays a Widevine-protected DASH audio stream through the SDK's engine item under Robolectric and
 * follows the licence exchange end to end. A shadow of MediaDrm stands in for the device: it opens
 * a session, hands out the key request "challenge-1", and records every key response it receives.
 * A local HttpServer serves the manifest, a built init segment and empty media segments. It
 * answers /licence with "licence-for-" plus the request body. The test passes when the server has
 * seen exactly that challenge and the device has received exactly "licence-for-challenge-1".
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.testEngineItem
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.waitFor
import android.media.MediaDrm
import android.media.MediaFormat
import android.util.Base64
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionOptions
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers

/** A Widevine stream's licence request, as the SDK's engine item plays it, reaches the licence server and its answer reaches the device's DRM. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DrmLicenceRequestTest.DeviceDrm::class])
class DrmLicenceRequestTest {
    /** Stand-in for the device's DRM (MediaDrm): a session, a key request with a fixed challenge, the licence it is given. */
    @Implements(MediaDrm::class)
    class DeviceDrm {
        /**
         * The MediaDrm this shadow belongs to, needed to construct the PlaybackComponent inner
         * class.
         */
        @RealObject
        lateinit var drm: MediaDrm

        @Implementation
        fun openSession(): ByteArray = byteArrayOf(7)

        @Implementation
        fun getPlaybackComponent(sessionId: ByteArray): MediaDrm.PlaybackComponent = drm.PlaybackComponent(sessionId)

        /**
         * Only "version" has a value; every other property reads as an empty string.
         */
        @Implementation
        fun getPropertyString(name: String): String = if (name == "version") "18.0.0" else ""

        /**
         * KeyRequest is built by reflection and its fields are set directly: the challenge bytes,
         * an empty default URL and the INITIAL request type.
         */
        @Implementation
        fun getKeyRequest(scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optionalParameters: HashMap<String, String>?): MediaDrm.KeyRequest =
            ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).also {
                ReflectionHelpers.setField(it, "mData", "challenge-1".toByteArray())
                ReflectionHelpers.setField(it, "mDefaultUrl", "")
                ReflectionHelpers.setField(it, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
            }

        @Implementation
        fun provideKeyResponse(scope: ByteArray, response: ByteArray): ByteArray? {
            licences += String(response)
            return null
        }

        companion object {
            /**
             * Lives in the companion so the shadow instance Robolectric creates and the test share
             * one list. It is copy-on-write because it may be written off the test thread.
             */
            val licences = CopyOnWriteArrayList<String>()
        }
    }

    /**
     * Challenges the licence server received, and every path requested; the paths appear in
     * failure messages.
     */
    private val challenges = CopyOnWriteArrayList<String>()
    private val paths = CopyOnWriteArrayList<String>()
    /**
     * Counted down when the licence is requested. Media segment requests wait on it, so the stream
     * cannot end before the licence exchange.
     */
    private val licenceAsked = CountDownLatch(1)

    /** Stand-in for the CDN (an 8 s DASH audio stream, Widevine-protected) and for the licence server. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Sixteen bytes of system id for the pssh box, written as two longs.
        val widevine = ByteBuffer.allocate(16).putLong(-0x121074568629b532L).putLong(-0x5c37d8232ae2de13L).array()
        // The pssh box holds version and flags 0, the system id, a data size of 4 and the 4 bytes
        // "test". It is base64-encoded without line breaks so it fits inside the manifest's
        // cenc:pssh element.
        val pssh = Base64.encodeToString(box("pssh", ints(0), widevine, ints(4), "test".toByteArray()), Base64.NO_WRAP)
        // A static 8 s presentation with 4 s segments starting at 1, so the player asks for
        // init.mp4, then 1.m4s and 2.m4s. ${'$'} writes a literal $, which gives the template
        // $Number$.
        val manifest = """<?xml version="1.0"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT8S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
              <Period start="PT0S"><AdaptationSet mimeType="audio/mp4" contentType="audio" lang="en">
                <ContentProtection schemeIdUri="urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"><cenc:pssh>$pssh</cenc:pssh></ContentProtection>
                <SegmentTemplate timescale="1" duration="4" startNumber="1" initialization="init.mp4" media="${'$'}Number${'$'}.m4s"/>
                <Representation id="a" codecs="mp4a.40.2" bandwidth="128000" audioSamplingRate="44100"/>
              </AdaptationSet></Period>
            </MPD>""".toByteArray()
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            paths += path
            // Picks a body per path; null means the init segment, which the elvis operator below
            // substitutes.
            val body = when {
                // Reads the request body, records it as the challenge and releases the latch, then
                // answers "licence-for-" plus the challenge, e.g. "licence-for-challenge-1".
                path == "/licence" -> "licence-for-" + String(exchange.requestBody.readBytes()).also { challenges += it; licenceAsked.countDown() }
                path.endsWith(".mpd") -> String(manifest)
                // Null falls through to audioInitSegment().
                path.endsWith("init.mp4") -> null
                // Media segments come once the licence is asked for (the stream does not end before).
                else -> "".also { licenceAsked.await(5, TimeUnit.SECONDS) }
            }?.toByteArray() ?: audioInitSegment()
            // An empty body is sent with length -1, meaning no response body; any other body is
            // sent with its exact length.
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Without a pool, handlers run on the server's single dispatcher thread. A segment request
        // waiting on the latch would then hold up the licence request that releases it.
        executor = Executors.newCachedThreadPool()
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        // Removes the SDK registered by registerTestSdk.
        unregisterTestSdk()
    }

    @Test
    fun theLicenceRequestCarriesTheChallengeToTheLicenceServerAndItsAnswerBackToTheDevice() {
        // The device decodes AAC audio.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder").setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 2)).build()
            ).build()
        )
        // Builds a VOD engine item from the test SDK.
        val engineItem = registerTestSdk().testEngineItem(PlaybackType.VOD)
        val base = "http://127.0.0.1:${server.address.port}"
        val url = "$base/vod/manifest.mpd"
        // The licence server is the one the video platform's playout response names.
        val response = VodPlayoutResponse(
            session = OVP.Session.Original(url),
            protection = OVP.Protection(DrmType.Widevine, "vod-1", null, null, "$base/licence", null, "device-1"),
            asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "WIDEVINE", OVP.VideoCodec.H264, OVP.AudioCodec.AAC, "ISOBMFF", OVP.ColorSpace.SDR)),
            bookmark = null,
        )
        // The last lambda returns the stream URL unchanged.
        engineItem.loadParams(response, emptyList(), null, true, null) { streamUrl, _ -> streamUrl }
        engineItem.start(SessionOptions())

        // Waits until the shadow DRM has been given a licence; details lists the paths requested
        // so far.
        waitFor("a licence", details = { "requested: $paths" }) { DeviceDrm.licences.isNotEmpty() }
        // Exactly one licence request reached the server, carrying the shadow's challenge.
        assertEquals("requested: $paths", listOf("challenge-1"), challenges.toList())
        assertEquals(listOf("licence-for-challenge-1"), DeviceDrm.licences.toList())
        // Releases the engine item's view before the server stops.
        engineItem.disposeView()
    }

    private companion object {
        /**
         * Packs 32-bit big-endian values (ByteBuffer's default order); ints(0) is four zero bytes.
         */
        fun ints(vararg values: Int): ByteArray = ByteBuffer.allocate(4 * values.size).apply { values.forEach { putInt(it) } }.array()
        /**
         * Packs each value as a 16-bit big-endian short.
         */
        fun shorts(vararg values: Int): ByteArray = ByteBuffer.allocate(2 * values.size).apply { values.forEach { putShort(it.toShort()) } }.array()
        /**
         * A box is a 4-byte size that counts its own 8-byte header, the 4-character type, then the
         * concatenated parts. For example, box("smhd", ints(0, 0)) is 8 + 8 = 16 bytes.
         */
        fun box(type: String, vararg parts: ByteArray): ByteArray {
            val body = parts.fold(ByteArray(0)) { all, part -> all + part }
            return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
        }

        /** A fragmented-MP4 initialisation segment: one AAC-LC stereo 44.1 kHz track. */
        fun audioInitSegment(): ByteArray {
            // Nine 32-bit values, reused by both tkhd and mvhd.
            val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
            val esds = box("esds", ints(0), byteArrayOf(3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 0x12, 0x10, 6, 1, 2))
            // The sample rate field is 44_100 shl 16, the 16.16 fixed-point form of 44100.
            val mp4a = box("mp4a", shorts(0, 0, 0, 1), ints(0, 0), shorts(2, 16, 0, 0), ints(44_100 shl 16), esds)
            // The track's sample tables (stts, stsc, stsz, stco) hold no entries; mvex below marks
            // the file as fragmented.
            val trak = box("trak",
                box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0), shorts(0, 0, 0x100, 0), matrix, ints(0, 0)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, 44_100, 0), shorts(0x55c4, 0)),
                    box("hdlr", ints(0, 0), "soun".toByteArray(), ints(0, 0, 0), byteArrayOf(0)),
                    box("minf", box("smhd", ints(0, 0)), box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 0)), box("stsc", ints(0, 0)), box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)))),
                ),
            )
            // moov holds mvhd, the single track, and mvex with one trex.
            val moov = box("moov",
                box("mvhd", ints(0, 0, 0, 1_000, 0, 0x10000), shorts(0x100, 0), ints(0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2)),
                trak,
                box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0))),
            )
            // ftyp comes first, followed by moov; the result is served for init.mp4.
            return box("ftyp", "iso6".toByteArray(), ints(0), "iso6dash".toByteArray()) + moov
        }
    }
}
