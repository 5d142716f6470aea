package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant

/**
 * A live DASH stand-in on this machine: a dynamic manifest (a three-minute window of 2 s segments numbered from the
 * epoch) whose stream is one WebVTT text track (media3 plays it without decoders), each segment one cue; the manifest
 * carries the server's time. [manifestUrl] is the stream's URL; [stop] ends it.
 */
class LiveDashStandIn {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/live.mpd") { exchange ->
            val mpd = """<?xml version="1.0" encoding="UTF-8"?>
                <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="dynamic" profiles="urn:mpeg:dash:profile:isoff-live:2011"
                     availabilityStartTime="1970-01-01T00:00:00Z" publishTime="${Instant.now()}" minimumUpdatePeriod="PT10S"
                     timeShiftBufferDepth="PT3M" suggestedPresentationDelay="PT6S" minBufferTime="PT2S">
                  <Period id="0" start="PT0S">
                    <AdaptationSet contentType="text" mimeType="text/vtt" lang="en">
                      <Role schemeIdUri="urn:mpeg:dash:role:2011" value="main"/>
                      <SegmentTemplate timescale="1000" duration="2000" startNumber="0" media="seg-${'$'}Number${'$'}.vtt"/>
                      <Representation id="text" bandwidth="1000"/>
                    </AdaptationSet>
                  </Period>
                  <UTCTiming schemeIdUri="urn:mpeg:dash:utc:direct:2014" value="${Instant.now()}"/>
                </MPD>""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/dash+xml")
            exchange.sendResponseHeaders(200, mpd.size.toLong())
            exchange.responseBody.use { it.write(mpd) }
        }
        createContext("/seg-") { exchange ->
            val number = exchange.requestURI.path.removePrefix("/seg-").removeSuffix(".vtt").toLong()
            fun time(ms: Long) = "%d:%02d:%02d.%03d".format(ms / 3_600_000, ms / 60_000 % 60, ms / 1_000 % 60, ms % 1_000)
            val vtt = "WEBVTT\n\n${time(number * 2_000)} --> ${time(number * 2_000 + 2_000)}\nsegment $number\n".toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/vtt")
            exchange.sendResponseHeaders(200, vtt.size.toLong())
            exchange.responseBody.use { it.write(vtt) }
        }
        start()
    }

    val manifestUrl: String get() = "http://127.0.0.1:${server.address.port}/live.mpd"

    fun stop() = server.stop(0)
}
