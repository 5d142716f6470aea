/*
 * Runs real VOD sessions under Robolectric. A local HTTP server serves a silent WAV and a
 * generated Matroska file, and the provider answers each playout request with a progressive VOD
 * playout pointing at that server. A listener records statuses, positions, track lists and errors
 * into thread-safe lists. startPausedSession registers the SDK, starts a session and waits until
 * it has both played and paused; the tests then seek, mute and switch tracks and poll the recorded
 * lists with waitFor. playerVolume reads the engine's volume by reflection through the
 * controller's private fields, and @After stops the server and unregisters the SDK.
 */
package com.sky.core.player.sdk.sessionController

import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.util.Capabilities
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A VOD session started from the SDK's entry point, its playout from the app's provider, its media from a stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SessionStartTest {
    /**
     * Port 0 lets the OS choose a free port; the provider reads it back from server.address.port
     * when it builds each URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Thirty seconds of silence (8 kHz mono 16-bit PCM in a WAV file), served as progressive media.
        val wav = silentWav(480_000)
        // Each path answers 200 with its whole body and a Content-Length equal to the body size; a
        // path with no context, such as /missing.wav, gets the JDK server's 404.
        for ((path, body) in listOf("/silence.wav" to wav, "/tracks.mkv" to tracksMkv())) createContext(path) { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0)
        unregisterTestSdk()
    }

    /** The app's video-platform provider: a VOD playout of the stand-in's progressive stream, without DRM. */
    private val provider = object : TestOvpIntegrationProvider() {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            // The content ID is used as the path on the local server, so "missing.wav" yields a
            // URL that nothing serves.
            val url = "http://127.0.0.1:${server.address.port}/${item.contentId}"
            // The second argument is the text after the first dot, upper-cased: "silence.wav"
            // gives "WAV" and "tracks.mkv" gives "MKV".
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(progressiveVodPlayout(url, item.contentId.substringAfter('.').uppercase()))
        }
    }

    /**
     * Copy-on-write lists let listener callbacks append from the player's threads while waitFor
     * iterates the same lists from the test thread.
     */
    private val statuses = CopyOnWriteArrayList<SessionStatus>()
    private val positions = CopyOnWriteArrayList<Long>()
    private val tracks = CopyOnWriteArrayList<Pair<List<AudioTrackMetaData>, List<TextTrackMetaData>>>()
    private val errors = CopyOnWriteArrayList<PlayerError>()

    /**
     * Every timeout message carries the statuses seen so far.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        com.sky.core.player.sdk.waitFor(what, details = { "statuses: $statuses" }, condition = condition)

    /** Registers the SDK, makes a player controller for a view and starts a VOD session of [contentId], paused as soon as it plays. */
    private fun startPausedSession(contentId: String): SessionController {
        // lateinit lets the listener refer to the controller that startTestSession returns only
        // after the listener has been built.
        lateinit var session: SessionController
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) {
                statuses += status
                // Paused as soon as it plays: under Robolectric the stand-in's media plays to its end within a few looper turns.
                if (status == SessionStatus.PLAYING && SessionStatus.PAUSED !in statuses) session.pause()
            }
            override fun playbackCurrentTimeChanged(time: Long) { positions += time }
            override fun onTracksChanged(audioTracks: List<AudioTrackMetaData>, textTracks: List<TextTrackMetaData>) { tracks += audioTracks to textTracks }
            override fun playbackError(error: PlayerError) { errors += error }
        }
        // The listener is passed in at start, so statuses from the very first transition are
        // recorded.
        session = registerTestSdk(provider).startTestSession(OvpSessionItem(contentId, assetType = PlaybackType.VOD), listener)
        // Both statuses must be present; the pause is issued by the listener on the first PLAYING.
        waitFor("playing, then paused") { SessionStatus.PLAYING in statuses && SessionStatus.PAUSED in statuses }
        return session
    }

    @Test
    fun aVodSessionStartsPlaysPausesSeeksAndMutes() {
        val session = startPausedSession("silence.wav")
        // Seeks to 2 000 ms; the wait below accepts any reported position from 1 900 to 2 500 ms.
        session.seek(2_000L, true)
        waitFor("position near 2 s") { positions.any { it in 1_900L..2_500L } }
        session.mute(true)
        // Exact float comparison: muting must set the volume to exactly 0f, and unmuting must
        // bring it back to exactly 1f.
        waitFor("volume 0") { session.playerVolume() == 0f }
        session.mute(false)
        waitFor("volume 1 again") { session.playerVolume() == 1f }
        // toList takes a snapshot of the copy-on-write list for the equality check.
        assertEquals(emptyList<PlayerError>(), errors.toList())
    }

    @Test
    fun aSessionOfMissingMediaEndsErrored() {
        // Only status changes are overridden here; the other listener methods keep their default
        // bodies.
        registerTestSdk(provider).startTestSession(OvpSessionItem("missing.wav", assetType = PlaybackType.VOD), object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) { statuses += status }
        })
        // The test passes as soon as ERRORED appears among the recorded statuses.
        waitFor("errored") { SessionStatus.ERRORED in statuses }
    }

    /** The volume of the ExoPlayer the session's engine item plays with (the helio stand-in's HelioVideoEngine.volume). */
    private fun SessionController.playerVolume(): Float {
        // field() searches the class and then each superclass for a declared field with that name,
        // makes it accessible and reads it; firstNotNullOf throws if no class in the chain
        // declares the field.
        fun Any.field(name: String): Any? = generateSequence<Class<*>>(javaClass) { it.superclass }
            .firstNotNullOf { type -> type.declaredFields.find { it.name == name } }.apply { isAccessible = true }.get(this)
        // Follows ref, then playerEngineItemOrNull, then player; the !! operators make a missing
        // engine item fail right here.
        return (field("ref")!!.field("playerEngineItemOrNull")!!.field("player") as HelioVideoEngine).volume
    }

    @Test
    fun theSessionSelectsAnotherAudioTrackAndASubtitleTrack() {
        val session = startPausedSession("tracks.mkv")
        // Waits for a snapshot with exactly two audio tracks and one text track; the index lookups
        // below depend on those counts.
        waitFor("two audio tracks and a text track") { tracks.any { (audio, text) -> audio.size == 2 && text.size == 1 } }
        val (audio, _) = tracks.last()
        // With one of the two audio tracks selected, the first unselected index is the other
        // track; the result would be -1 only if neither track were unselected.
        val other = audio.indexOfFirst { !it.isSelected }
        session.selectAudio(other)
        // Index 0 is the only text track.
        session.selectSubtitle(0)
        waitFor("the other audio track and the subtitle selected") {
            // Each poll reads the newest snapshot, so earlier snapshots that show the old
            // selection don't satisfy the wait.
            tracks.last().let { (audioNow, textNow) -> audioNow[other].isSelected && textNow.single().isSelected }
        }
        session.disableSubtitles()
        // single() checks that exactly one text track is listed and that it is no longer selected.
        waitFor("no subtitle selected") { !tracks.last().second.single().isSelected }
    }

    /** A Matroska file: English and Spanish PCM audio (one second each) and an English text track. */
    private fun tracksMkv(): ByteArray {
        // Builds one element from the ID bytes, the body length as eight big-endian bytes, and the
        // concatenated body. The ID's hex digits are split in pairs, so 0x4282 gives the bytes
        // 0x42 0x82; every ID here has an even number of hex digits. ORing the length with 1 shl
        // 56 makes the first length byte 0x01, so a 16-byte body gets the length bytes 01 00 00 00
        // 00 00 00 10.
        fun el(id: Long, vararg body: ByteArray): ByteArray {
            val data = body.fold(ByteArray(0)) { all, part -> all + part }
            val idBytes = id.toString(16).chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            return idBytes + ByteBuffer.allocate(8).putLong(data.size.toLong() or (1L shl 56)).array() + data
        }
        // Always an eight-byte big-endian body: uint(0x83, 2) writes seven zero bytes followed by
        // 02.
        fun uint(id: Long, value: Long) = el(id, ByteBuffer.allocate(8).putLong(value).array())
        fun text(id: Long, value: String) = el(id, value.toByteArray())
        // Each audio entry uses its track number for both of its first two fields, names the PCM
        // codec and its language, and nests the 8 000.0 double together with the values 1 and 16.
        fun audio(number: Long, language: String) = el(0xAE, uint(0xD7, number), uint(0x73C5, number), uint(0x83, 2), text(0x86, "A_PCM/INT/LIT"),
            text(0x22B59C, language), el(0xE1, el(0xB5, ByteBuffer.allocate(8).putDouble(8_000.0).array()), uint(0x9F, 1), uint(0x6264, 16)))
        // Prefixes the payload with four bytes: 0x80 ORed with the track number (track 3 gives
        // 0x83), two zero bytes, and 0x80; the text block clears that fourth byte to 0 with also {
        // it[3] = 0 }.
        fun block(number: Int, data: ByteArray) = byteArrayOf((0x80 or number).toByte(), 0, 0, 0x80.toByte()) + data
        // The header element is followed by one container holding the info, the three track
        // entries and one group of blocks. Each audio block carries 16 000 zero bytes, which is
        // one second at 8 000 samples of two bytes each. The "Hello" block for track 3 sits in its
        // own nested group beside the value 1 000.
        return el(0x1A45DFA3, text(0x4282, "matroska"), uint(0x4287, 4), uint(0x4285, 2)) + el(0x18538067,
            el(0x1549A966, uint(0x2AD7B1, 1_000_000), el(0x4489, ByteBuffer.allocate(8).putDouble(1_000.0).array())),
            el(0x1654AE6B, audio(1, "eng"), audio(2, "spa"),
                el(0xAE, uint(0xD7, 3), uint(0x73C5, 3), uint(0x83, 0x11), text(0x86, "S_TEXT/UTF8"), text(0x22B59C, "eng"))),
            el(0x1F43B675, uint(0xE7, 0), el(0xA3, block(1, ByteArray(16_000))), el(0xA3, block(2, ByteArray(16_000))),
                el(0xA0, el(0xA1, block(3, "Hello".toByteArray()).also { it[3] = 0 }), uint(0x9B, 1_000))),
        )
    }
}
