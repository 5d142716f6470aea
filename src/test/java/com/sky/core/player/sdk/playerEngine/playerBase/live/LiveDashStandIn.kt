package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A live DASH stand-in on this machine: a dynamic manifest (a three-minute window of 2 s segments numbered from the
 * epoch) whose stream is one WebVTT text track (media3 plays it without decoders), each segment one cue; the manifest
 * carries the server's time. [manifestUrl] is the stream's URL; [stop] ends it.
 * With [periodSeconds] (even), the stream is cut into periods of that length (from the epoch) and served as a Harmonic
 * channel's two variants: [twoMinuteVariantUrl] lists only the periods of its window (two periods long; earlier periods
 * leave it), the full-event variant (`master.mpd`) every period since six periods before the stand-in started. Both
 * are refreshed every second; [manifestsServed] holds the manifest paths served, in order.
 */
class LiveDashStandIn(private val periodSeconds: Long? = null) {
    val manifestsServed = CopyOnWriteArrayList<String>()
    private val eventStartSecond = periodSeconds?.let { (Instant.now().epochSecond / it - 6) * it } ?: 0L

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/live.mpd") { it.sendManifest(0L..0L, 180, 10) }
        createContext("/ch-4s-v2/") { exchange ->
            val p = periodSeconds ?: 0L
            val now = Instant.now().epochSecond
            if (exchange.requestURI.path.endsWith("master_2min.mpd")) exchange.sendManifest((now - 2 * p) / p..now / p, 2 * p, 1)
            else exchange.sendManifest(eventStartSecond / p..now / p, now - eventStartSecond, 1)
        }
        createContext("/seg-") { exchange ->
            val number = exchange.requestURI.path.removePrefix("/seg-").removeSuffix(".vtt").toLong()
            fun time(ms: Long) = "%d:%02d:%02d.%03d".format(ms / 3_600_000, ms / 60_000 % 60, ms / 1_000 % 60, ms % 1_000)
            // A cue's time is in its period.
            val inPeriodMs = number * 2_000 - (periodSeconds?.let { number * 2 / it * it } ?: 0L) * 1_000
            val vtt = "WEBVTT\n\n${time(inPeriodMs)} --> ${time(inPeriodMs + 2_000)}\nsegment $number\n".toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/vtt")
            exchange.sendResponseHeaders(200, vtt.size.toLong())
            exchange.responseBody.use { it.write(vtt) }
        }
        start()
    }

    /** A manifest of [periods] (numbered from the epoch), [depthSeconds] of time-shift buffer, refreshed every [refreshSeconds]. */
    private fun HttpExchange.sendManifest(periods: LongRange, depthSeconds: Long, refreshSeconds: Int) {
        manifestsServed += requestURI.path
        val mpd = """<?xml version="1.0" encoding="UTF-8"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="dynamic" profiles="urn:mpeg:dash:profile:isoff-live:2011"
                 availabilityStartTime="1970-01-01T00:00:00Z" publishTime="${Instant.now()}" minimumUpdatePeriod="PT${refreshSeconds}S"
                 timeShiftBufferDepth="PT${depthSeconds}S" suggestedPresentationDelay="PT6S" minBufferTime="PT2S">
              ${periods.joinToString("") { period(it, it * (periodSeconds ?: 0L)) }}
              <UTCTiming schemeIdUri="urn:mpeg:dash:utc:direct:2014" value="${Instant.now()}"/>
            </MPD>""".toByteArray()
        responseHeaders.add("Content-Type", "application/dash+xml")
        sendResponseHeaders(200, mpd.size.toLong())
        responseBody.use { it.write(mpd) }
    }

    /** Period [id] from [startSeconds] after the epoch; its segments keep the stream's numbers. */
    private fun period(id: Long, startSeconds: Long) = """
        <Period id="$id" start="PT${startSeconds}S">
          <AdaptationSet contentType="text" mimeType="text/vtt" lang="en">
            <Role schemeIdUri="urn:mpeg:dash:role:2011" value="main"/>
            <SegmentTemplate timescale="1000" duration="2000" startNumber="${startSeconds / 2}" media="/seg-${'$'}Number${'$'}.vtt"/>
            <Representation id="text" bandwidth="1000"/>
          </AdaptationSet>
        </Period>"""

    val manifestUrl: String get() = "http://127.0.0.1:${server.address.port}/live.mpd"

    val twoMinuteVariantUrl: String get() = "http://127.0.0.1:${server.address.port}/ch-4s-v2/master_2min.mpd"

    fun stop() = server.stop(0)
}
