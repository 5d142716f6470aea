/*
 * Tests VideoQualityCapSelectorImpl in two ways: directly, with Robolectric's network shadows
 * making the active network cellular, and end to end, by reading which video track a session's
 * engine selects. The direct tests record what the selector reports to VideoQualityListener.
 * onCapApplied carries the combined MaximumVideoQuality after each change, with the winning
 * bitrate cap paired with its origin, and onCapRequested carries each cap request together with
 * its origin. The end-to-end test adds an H.264 decoder to the shadow codec list and serves a
 * two-rendition DASH manifest. It holds every segment request until teardown and then answers 404.
 */
package com.sky.core.player.sdk.trackselection

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.test.core.app.ApplicationProvider
import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.trackselection.InternalQualityCap.MaxBitrateCap
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.NetworkMonitorImpl
import com.sky.core.player.sdk.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Quality caps: the lowest bitrate cap of all origins applies, the mobile cap follows the network, and a session's resolution cap reaches the engine's track selection. */
@RunWith(RobolectricTestRunner::class)
class VideoQualityCapSelectorImplTest {

    /**
     * Every MaximumVideoQuality the selector applies, in order; the tests read the last one.
     */
    private val applied = mutableListOf<MaximumVideoQuality>()
    private val listener = object : VideoQualityListener {
        override fun onCapRequested(cap: InternalQualityCap?, origin: CapOrigin) = Unit
        override fun onCapApplied(previousQuality: MaximumVideoQuality?, newQuality: MaximumVideoQuality) {
            applied += newQuality
        }
    }

    /**
     * Gives the active network cellular capabilities in the ConnectivityManager shadow; the first
     * assertion below shows the mobile throttle then applies.
     */
    private fun onCellular() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun lowestCapWinsAndRemovingItRestoresTheNext() {
        onCellular()
        val selector = VideoQualityCapSelectorImpl(
            SessionOptions(maxVideoQuality = VideoQualityCap.MaxBitrateCap(5_000_000), mobileNetworkThrottleBitrate = 2_000_000),
            NetworkMonitorImpl(ApplicationProvider.getApplicationContext()),
        )
        selector.init(listener)
        // init alone already applies the 2 000 000 mobile cap over the 5 000 000 session cap.
        assertEquals(CapOrigin.MobileThrottling to MaxBitrateCap(2_000_000), applied.last().maxBitrate)

        selector.setCap(MaxBitrateCap(1_000_000), CapOrigin.CoordinatedCdn)
        assertEquals(CapOrigin.CoordinatedCdn to MaxBitrateCap(1_000_000), applied.last().maxBitrate)

        // A null cap removes that origin's entry, so the next lowest, 2 000 000, applies again.
        selector.setCap(null, CapOrigin.CoordinatedCdn)
        assertEquals(CapOrigin.MobileThrottling to MaxBitrateCap(2_000_000), applied.last().maxBitrate)
        // Only bitrate caps were set, so no resolution cap is applied.
        assertNull(applied.last().maxResolution)
    }

    @Test
    fun aNetworkChangeRequestsTheMobileCapOnce() {
        onCellular()
        val requested = mutableListOf<Pair<InternalQualityCap?, CapOrigin>>()
        val selector = VideoQualityCapSelectorImpl(
            SessionOptions(mobileNetworkThrottleBitrate = 2_000_000),
            NetworkMonitorImpl(ApplicationProvider.getApplicationContext()),
        )
        selector.init(object : VideoQualityListener {
            override fun onCapRequested(cap: InternalQualityCap?, origin: CapOrigin) {
                requested += cap to origin
            }
            override fun onCapApplied(previousQuality: MaximumVideoQuality?, newQuality: MaximumVideoQuality) = Unit
        })
        // Drops whatever init requested, so only requests caused by the network change are
        // compared.
        requested.clear()

        // A change to cellular requests the 2 000 000 mobile cap exactly once.
        selector.onNetworkTransportTypeChanged(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(listOf(MaxBitrateCap(2_000_000) to CapOrigin.MobileThrottling), requested)
    }

    private val segmentsHeld = CountDownLatch(1)

    /** Stand-in for the CDN: an 8 s DASH VOD in a 480p and a 240p rendition; its segments wait for the test's end. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A static 8 s presentation with 4 s segments numbered from 1 gives two segments per
        // rendition, such as 480p/1.m4s. ${'$'} writes a literal $ because a raw string has no
        // escapes.
        val manifest = """<?xml version="1.0"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT8S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
              <Period start="PT0S"><AdaptationSet mimeType="video/mp4" contentType="video">
                <SegmentTemplate timescale="1" duration="4" startNumber="1" initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s"/>
                <Representation id="480p" codecs="avc1.42c01e" bandwidth="900000" width="854" height="480"/>
                <Representation id="240p" codecs="avc1.42c01e" bandwidth="300000" width="426" height="240"/>
              </AdaptationSet></Period>
            </MPD>""".toByteArray()
        // A single context matches every path: paths ending in .mpd get the manifest, and any
        // other request waits on the latch for up to 20 s and then gets a 404 with no body, since
        // -1 means no response body.
        createContext("/") { exchange ->
            if (exchange.requestURI.path.endsWith(".mpd")) {
                exchange.sendResponseHeaders(200, manifest.size.toLong())
                exchange.responseBody.use { it.write(manifest) }
            } else {
                segmentsHeld.await(20, TimeUnit.SECONDS)
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        // A cached pool keeps a held segment request from blocking the manifest and other
        // requests; without an executor, the JDK server handles exchanges on the thread that
        // start() creates.
        executor = Executors.newCachedThreadPool()
        start()
    }

    @After
    fun stop() {
        // Releasing the latch first lets waiting handlers finish before the server stops.
        segmentsHeld.countDown()
        server.stop(0)
        unregisterTestSdk()
    }

    @Test
    fun aSessionsResolutionCapKeepsTallerRenditionsOutOfTrackSelection() {
        // The device decodes H.264.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline; level = MediaCodecInfo.CodecProfileLevel.AVCLevel31 })).build()
        ).build())
        // media3 keeps the decoders it found for a type (none, in an earlier test).
        MediaCodecUtil.clearDecoderInfoCache()
        // The manifest URL on the local server, used both as the session URL and as the single CDN
        // endpoint.
        val url = "http://127.0.0.1:${server.address.port}/vod/manifest.mpd"
        val provider = object : TestOvpIntegrationProvider() {
            override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
                @Suppress("UNCHECKED_CAST")
                (callback as Completable<Any>).onComplete(VodPlayoutResponse(
                    session = OVP.Session.Original(url),
                    protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
                    asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.H264, OVP.AudioCodec.AAC, "ISOBMFF", OVP.ColorSpace.SDR)),
                    bookmark = null,
                ))
            }
        }
        // Renditions are 480 and 240 pixels tall; with a 300-pixel height cap only the 240
        // rendition fits.
        val session = registerTestSdk(provider).startTestSession(OvpSessionItem("vod-1", assetType = PlaybackType.VOD), null,
            SessionOptions(maxVideoQuality = VideoQualityCap.MaxResolutionCap(heightPixels = 300)))

        // engine() returns null until the engine item exists, so the wait keeps polling until
        // then.
        waitFor("a rendition selected") { session.engine()?.trackProvider?.availableVideoTracks?.any { it.isSelected } == true }
        // Exactly one selected video track, and it is the 240 rendition.
        assertEquals(listOf(240), session.engine()!!.trackProvider.availableVideoTracks.filter { it.isSelected }.map { it.height })
    }

    /** The helio engine the session's engine item plays with. */
    private fun SessionController.engine(): HelioVideoEngine? {
        // Searches the class and then each superclass for the named field and reads it;
        // firstNotNullOf throws if no class in the chain declares the field.
        fun Any.field(name: String): Any? = generateSequence<Class<*>>(javaClass) { it.superclass }
            .firstNotNullOf { type -> type.declaredFields.find { it.name == name } }.apply { isAccessible = true }.get(this)
        // The safe calls return null while any link is null, instead of throwing as the !! chain
        // in SessionStartTest does.
        return field("ref")?.field("playerEngineItemOrNull")?.field("player") as HelioVideoEngine?
    }
}
