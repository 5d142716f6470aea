package com.cylara.video

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

/**
 * Stand-in for the video CDN on this machine (any free port): `/media/NAME` serves the test
 * resource media/NAME (tiny MP4 clips made by media/make_clip.py, SRT captions) with byte ranges;
 * `/redirect/NAME` answers 302 to `/media/NAME`, as the video links of the feeds do. [requests]
 * lists the paths asked for, in order.
 */
class MediaStandInServer : AutoCloseable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val base: String get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
    }

    fun url(path: String) = "$base/$path"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        requests += path
        if (path.startsWith("redirect/")) {
            exchange.responseHeaders.add("Location", url("media/" + path.removePrefix("redirect/")))
            exchange.sendResponseHeaders(302, -1)
            return
        }
        val bytes = javaClass.classLoader.getResourceAsStream(path)?.use { it.readBytes() }
        if (!path.startsWith("media/") || bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-')
        val from = range?.getOrNull(0)?.toIntOrNull() ?: 0
        val to = range?.getOrNull(1)?.toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        exchange.responseHeaders.add("Content-Type", when (path.substringAfterLast('.')) { "srt" -> "application/x-subrip"; "mp3" -> "audio/mpeg"; else -> "video/mp4" })
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        val body = bytes.copyOfRange(from, to + 1)
        if (exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(if (range != null) 206 else 200, -1)
        } else {
            exchange.sendResponseHeaders(if (range != null) 206 else 200, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    override fun close() = server.stop(0)
}
