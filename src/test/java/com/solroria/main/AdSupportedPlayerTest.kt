/*
 * Drives AdSupportedPlayer end to end under Robolectric against a local HttpServer that serves an
 * asset feed, a token endpoint and an HLS clip. It also checks caption selection through
 * CaptionAudioUtils and the polling interval of DataSourcesStream. The main test collects
 * auth-request and status events from the player's event bus and the active video source from the
 * shared ReStore state. It steps the main looper in small slices with run and runUntil while
 * network threads do real work. Each test starts on a disposed store and stops the server
 * afterwards.
 */
package com.solroria.main

import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.RendererCapabilities
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.MimeTypes
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.exoplayer.lang.CaptionAudioUtils
import com.solroria.adinsertion.models.MediaOption
import com.solroria.adinsertion.models.MediaType
import com.solroria.common.api.ApiClient
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.PidResource
import com.solroria.common.models.leap.DataSource
import com.solroria.common.models.leap.Leap
import com.solroria.common.networking.NetworkHandler
import com.solroria.main.datasources.DataSourcesStream
import com.solroria.main.events.AuthRequestStartedEvent
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import org.rekotlin.StoreSubscriber
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.solroria.main.events.PlayerStatusEvent
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * AdSupportedPlayer(frameLayout).load(PidResource) reads the asset feed from a stand-in server,
 * picks the default video source, has the CDN token service (a stand-in too) tokenize it and plays it
 * on ExoPlayer (ReExoPlayer) from the stand-in CDN: play, pause, seek, captions, status events.
 */
@RunWith(RobolectricTestRunner::class)
class AdSupportedPlayerTest {

    /**
     * Created on an ephemeral port, so base is known before any context exists. Each test adds its
     * own contexts and then starts the server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"
    private val tokenRequests = mutableListOf<String>()

    /**
     * Both lists are read by runUntil's timeout message while other threads may be appending,
     * since the server handler thread fills hlsRequests, so both are synchronized.
     */
    private val statuses = java.util.Collections.synchronizedList(mutableListOf<String>())
    private val hlsRequests = java.util.Collections.synchronizedList(mutableListOf<String>())

    /**
     * Sends status 200 with the exact byte length before writing, then closes the body through
     * use, which ends the exchange.
     */
    private fun HttpExchange.reply(body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /**
     * Six 10 s segments make a 60 s VOD playlist. The prefix, seg or sub, names the segment files,
     * which the CDN context answers by file name.
     */
    private fun media(prefix: String) = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n" +
        (0 until 6).joinToString("") { "#EXTINF:10.0,\n$prefix$it.ts\n" } + "#EXT-X-ENDLIST\n"

    /**
     * The single variant's SUBTITLES group points at the one English rendition. Both URIs are
     * absolute on this server, so their paths fall under /cdn/live/.
     */
    private fun master() = """#EXTM3U
#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="English",LANGUAGE="en",DEFAULT=NO,AUTOSELECT=NO,URI="$base/cdn/live/subs.m3u8"
#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS="avc1.42e01e,mp4a.40.2",SUBTITLES="subs"
$base/cdn/live/video.m3u8
"""

    // A player starts on a fresh store (destroy() of the previous player disposes it); other tests
    // leave state in the process-wide one.
    @Before
    fun freshStore() = ReStore.disposeStore()

    @After
    fun stop() = server.stop(0)

    @Test
    fun loadPlaysTheChosenSourceWithItsCdnToken() {
        val master = "$base/cdn/live/master.m3u8"
        // The path's 2000 comes from {PID} in the PidResource URL. Of the two sources, only main
        // is default, so only its master URL should reach the token service.
        server.createContext("/feeds/assets/2000") {
            it.reply("""{"pid":"2000","auth":{"requestorId":"req-1","authenticationType":"token","free":false},
                "eventConfig":{"sport":"hockey"},
                "videoSources":[{"id":"cam-2","default":false,"type":"live","estimatedLiveDuration":"03:00:00","cdnSources":{"primary":[{"cdn":"akamai","sourceUrl":"$base/cdn/cam2.m3u8"}]}},
                                {"id":"main","default":true,"type":"live","estimatedLiveDuration":"03:00:00","assetID":"asset-1","cdnSources":{"primary":[{"cdn":"akamai","weight":100,"sourceUrl":"$master"}]}}]}""")
        }
        // The body is kept as text so the test can check which pid, requestorId and URL were sent.
        // The reply maps the master URL to a tokenized one with hdnts=t1 appended.
        server.createContext("/token") {
            tokenRequests += it.requestBody.reader().readText()
            it.reply("""{"akamai":[{"token":"t1","tokenizedUrl":"$master?hdnts=t1","sourceUrl":"$master"}]}""")
        }
        // The CDN: a 60 s VOD clip in six segments with an English subtitle rendition.
        server.createContext("/cdn/live/") {
            hlsRequests += it.requestURI.toString()
            // Dispatches by file name. Anything other than the three playlists, segments included,
            // gets a minimal WEBVTT body.
            when (it.requestURI.path.substringAfterLast('/')) {
                "master.m3u8" -> it.reply(master(), "application/vnd.apple.mpegurl")
                "video.m3u8" -> it.reply(media("seg"), "application/vnd.apple.mpegurl")
                "subs.m3u8" -> it.reply(media("sub"), "application/vnd.apple.mpegurl")
                else -> it.reply("WEBVTT\n", "text/vtt")
            }
        }
        server.start()
        val started = mutableListOf<AuthRequestStartedEvent>()

        var applied: VideoSource? = null
        // Keeps the last non-null authAppliedActiveVideoSource, which is how the test sees the URL
        // after tokenization.
        val recorder = object : StoreSubscriber<AppState> {
            override fun newState(state: AppState) {
                state.controllerState?.authAppliedActiveVideoSource?.let { applied = it }
            }
        }
        ReStore.store.subscribe(recorder)

        val player = AdSupportedPlayer(FrameLayout(ApplicationProvider.getApplicationContext()))
        val subscription = player.eventBus.on(AuthRequestStartedEvent::class.java, "test").subscribe { started += it }
        val statusSubscription = player.eventBus.on(PlayerStatusEvent::class.java, "test").subscribe { statuses += it.playerStatus }
        // The endpoint and user token are set on the resource before load, so the token call goes
        // to this server's /token path.
        player.load(PidResource("2000", "$base/feeds/assets/{PID}?platform={PLATFORM}").apply {
            cdnTokenAuthEndpoint = "$base/token"
            token = "user-token"
        })

        // Waits for both the tokenized source in the store and a PLAYING status before any request
        // log is asserted.
        runUntil { applied != null && "PLAYING" in statuses }
        assertEquals("$master?hdnts=t1", applied?.sourceUrl)
        assertEquals(master, started.first().url)
        val request = tokenRequests.single()
        // The token request must carry the asset's pid, its requestorId and the default source's
        // master URL, and must not mention cam2, the non-default source.
        assertTrue(request, request.contains("\"pid\":\"2000\"") && request.contains("\"requestorId\":\"req-1\"") && request.contains(master) && !request.contains("cam2"))
        // Played by ExoPlayer from the stand-in's HLS clip: the tokenized master, then its media playlist.
        assertTrue(hlsRequests.toString(), hlsRequests.any { it.startsWith("/cdn/live/master.m3u8?hdnts=t1") } && "/cdn/live/video.m3u8" in hlsRequests)
        // Positions are compared with seek(20) further down, so they are seconds as floats.
        runUntil { player.getCurrentPosition() >= 2f }
        assertEquals(listOf("en" to "English"), player.getAvailableClosedCaptionsLanguagePairs().map { it.first to it.second })

        player.pause()
        runUntil { statuses.lastOrNull() == "PAUSED" }
        val pausedAt = player.getCurrentPosition()
        run(1000)
        // After PAUSED, one second of looper time must not move the position by more than 0.01.
        assertEquals(pausedAt, player.getCurrentPosition(), 0.01f)

        player.seek(20)
        player.play()
        // The seek is issued before play, and the wait needs both a position of at least 20 and
        // PLAYING as the latest status again.
        runUntil { player.getCurrentPosition() >= 20f && statuses.lastOrNull() == "PLAYING" }
        // Captions: the subtitle rendition is offered; choosing it and turning captions off keep playing.
        player.setClosedCaptionsLanguage("en")
        player.setClosedCaptionsLanguage(null)
        // Half a second of stepping after turning captions on and off; the latest status must
        // still be PLAYING.
        run(500)
        assertEquals("PLAYING", statuses.last())

        player.setVolume(0.6f)
        // A second mute while muted must not overwrite the volume that unmute brings back.
        player.mute(true)
        player.mute(true)
        player.mute(false)
        run(500)
        // Trace: volume 0.6, then the first mute saves 0.6 and silences. The second mute must not
        // save the silenced level, so unmute brings back 0.6.
        assertEquals(0.6f, player.getPlayerVolume(), 0.001f)

        // Subscriptions and the store subscriber are released before destroy(), and run(200) lets
        // callbacks posted during teardown run inside the test.
        subscription.dispose()
        statusSubscription.dispose()
        ReStore.store.unsubscribe(recorder)
        player.destroy()
        run(200)
    }

    /** Captions: of two subtitle tracks, the selected one (listed first) is reported as the active caption language. */
    @Test
    fun theSelectedOfTwoSubtitleTracksIsTheActiveCaptionLanguage() {
        val selector = captionSelector()
        var active: MediaOption? = null
        // A dynamic proxy implements PlayerCallbackListener without writing each method. It
        // records the argument of closedCaptionLanguageChange and returns null for every call.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerCallbackListener::class.java)) { _, method, args ->
            if (method.name == "closedCaptionLanguageChange") active = args[0] as MediaOption?
            null
        } as PlayerCallbackListener

        // The selections are wrapped in a TrackSelectionArray. English carries
        // SELECTION_FLAG_DEFAULT, so it is the selected track and should be reported as the
        // MediaOption.
        CaptionAudioUtils(selector, listener).checkForSelectedTracks(TrackSelectionArray(*selector.selectSubtitles().selections))

        assertEquals(MediaOption(MediaType.CLOSED_CAPTION, "en", "English"), active)
    }

    /** Captions: choosing the other subtitle language while captions are on selects that language's track. */
    @Test
    fun choosingAnotherCaptionLanguageWhileCaptionsAreOnSelectsIt() {
        val selector = captionSelector()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerCallbackListener::class.java)) { _, _, _ -> null } as PlayerCallbackListener

        // disable = false keeps captions on. The selection is checked by running selectSubtitles
        // again, which should now pick the Spanish track instead of the default English one.
        CaptionAudioUtils(selector, listener).selectTrackFrom(MediaOption(MediaType.CLOSED_CAPTION, "es", "Spanish"), isAudio = false, disable = false)

        assertEquals("es", selector.selectSubtitles().selections[0]?.getFormat(0)?.language)
    }

    /**
     * Reports every format as handled, so the selector's choice depends only on language and
     * selection flags.
     */
    private val textRenderer = object : RendererCapabilities {
        override fun getName() = "text"
        override fun getTrackType() = C.TRACK_TYPE_TEXT
        override fun supportsFormat(format: Format) = RendererCapabilities.create(C.FORMAT_HANDLED)
        override fun supportsMixedMimeTypeAdaptation() = RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
    }

    /**
     * Each subtitle group holds one WebVTT format with a language, a label and selection flags.
     */
    private fun subtitles(language: String, name: String, flags: Int) =
        TrackGroup(Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage(language).setLabel(name).setSelectionFlags(flags).build())

    /** Selects among English (the default) and Spanish subtitles for one text renderer. */
    private fun DefaultTrackSelector.selectSubtitles() = selectTracks(arrayOf(textRenderer),
        TrackGroupArray(subtitles("en", "English", C.SELECTION_FLAG_DEFAULT), subtitles("es", "Spanish", 0)),
        MediaSource.MediaPeriodId(Any()), Timeline.EMPTY)

    /** A track selector whose subtitle selection is active, as the player's is while it plays. */
    private fun captionSelector(): DefaultTrackSelector {
        val context = ApplicationProvider.getApplicationContext<Context>()
        return DefaultTrackSelector(context).apply {
            // init gives the selector a listener and the singleton bandwidth meter, as a player
            // would. onSelectionActivated then stores the English-default selection's info as the
            // active one.
            init({}, DefaultBandwidthMeter.getSingletonInstance(context))
            onSelectionActivated(selectSubtitles().info)
        }
    }

    /** Notifications: a data source that names no update interval is polled once a minute, not every 60 ms. */
    @Test
    fun dataSourceWithoutIntervalIsPolledOnceAMinute() {
        val requests = AtomicInteger()
        // Counts each poll of the notifications path; %s in the data source URL becomes the pid
        // 2000.
        server.createContext("/notifications/2000") { requests.incrementAndGet(); it.reply("""{"notifications":[]}""") }
        server.start()

        val stream = DataSourcesStream(Leap(pid = "2000", dataSources = listOf(DataSource("notifications", "$base/notifications/%s"))),
            ApiClient(NetworkHandler(OkHttpClient()), JsonConverter.Builder().build()))
        runUntil { requests.get() > 0 }
        // One more second after the first poll. A 60 ms interval would add many requests and a
        // one-minute interval none, so exactly one is expected.
        Thread.sleep(1000)

        assertEquals(1, requests.get())
        stream.dispose()
    }

    /** Advances the main looper's clock (and the player's) in small steps, giving the network threads real time. */
    private fun run(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
            left -= 20
        }
    }

    /**
     * Checks the condition before each step. It fails with the current statuses and HLS requests
     * after 20 s of wall time, and otherwise advances 100 ms of looper time, which is five slices.
     */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out: $statuses $hlsRequests", System.currentTimeMillis() < deadline)
            run(100)
        }
    }
}
