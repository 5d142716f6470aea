// Stand-in for the app's content back end (outside server, not to be had here): serves
// stubs/content-server to the app under test. Test-side code, compiled with the tests only.
package com.cylara

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.rules.ExternalResource

/**
 * Stand-in for the app's content back end (config, brandings, fronts, search) on this machine.
 * It serves the JSON files under [root] (stubs/content-server): a request path names a file, with
 * or without ".json"; a media file (.mp4, the CDN's stream; .jpg/.png, the pictures under images/) as it
 * is, with the content type of its extension. "{{base}}" in any other file becomes
 * the address the request came to, so the URLs in the config point back here whatever host and
 * port the app used. `search?q=id:X` and `search?q=url:"U"` answer with the content items of the
 * served files that match. A served file's Last-Modified is its modification time as an HTTP date
 * (GMT), which the fronts show as "UPDATED <time>".
 *
 * The port is the system property `content.port` (default 8089, the port in R.string.config_url);
 * the data folder is `content.dir` (default stubs/content-server).
 */
class ContentStandInServer(
    private val root: File = File(System.getProperty("content.dir", "stubs/content-server")),
    port: Int = Integer.getInteger("content.port", DEFAULT_PORT),
) : AutoCloseable {
    private val mapper = ObjectMapper()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    val port: Int get() = server.address.port

    init {
        require(root.isDirectory) { "No content folder at ${root.absolutePath}" }
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val base = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "localhost:$port")
        val path = exchange.requestURI.path.trim('/')
        val file = fileFor(path)
        file?.let { exchange.responseHeaders.add("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(it.lastModified()))) }
        val media = file?.takeIf { it.extension in MEDIA_TYPES }
        if (media != null) {
            // A media file (the CDN's stream, a picture) is served as it is.
            exchange.responseHeaders.add("Content-Type", MEDIA_TYPES.getValue(media.extension))
            exchange.sendResponseHeaders(200, media.length())
            exchange.responseBody.write(media.readBytes())
            return
        }
        val body: String? = if (path == "search") {
            search(exchange.requestURI.rawQuery, base)
        } else {
            file?.readText()?.replace("{{base}}", base)
        }
        val bytes = (body ?: """{"error":"not found: /$path"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun fileFor(path: String): File? {
        if (path.isEmpty() || path.split('/').any { it == ".." }) return null
        return listOf(File(root, path), File(root, "$path.json")).firstOrNull { it.isFile }
    }

    /** q=id:X or q=url:"U" (the URL without its query): the matching items of all served files. */
    private fun search(rawQuery: String?, base: String): String {
        val q = rawQuery?.split('&')
            ?.map { URLDecoder.decode(it, "UTF-8") }
            ?.firstOrNull { it.startsWith("q=") }?.removePrefix("q=") ?: ""
        val (field, value) = q.substringBefore(':') to q.substringAfter(':').trim('"')
        val items = JsonNodeFactory.instance.arrayNode()
        val seen = mutableSetOf<String>()
        root.walkTopDown().filter { it.isFile && it.extension == "json" }.sorted().forEach { file ->
            contentItems(mapper.readTree(file.readText().replace("{{base}}", base))).forEach { item ->
                val candidate = item.path(field).asText(null)?.substringBefore('?')
                if (candidate != null && candidate == value && seen.add(item.path("id").asText())) {
                    items.add(item)
                }
            }
        }
        return mapper.writeValueAsString(JsonNodeFactory.instance.objectNode().set<JsonNode>("items", items))
    }

    private fun contentItems(node: JsonNode): Sequence<JsonNode> = sequence {
        if (node.isObject && node.path("type").asText() in ITEM_TYPES) yield(node)
        node.elements().forEach { yieldAll(contentItems(it)) }
    }

    override fun close() = server.stop(0)

    companion object {
        const val DEFAULT_PORT = 8089
        private val ITEM_TYPES = setOf("article", "video", "slideshow")
        private val MEDIA_TYPES = mapOf("mp4" to "video/mp4", "jpg" to "image/jpeg", "png" to "image/png")
        private val HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC)

        /** Runs the stand-in on its own: `-Dcontent.port=...` to move it. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ContentStandInServer()
            println("Content stand-in on http://localhost:${server.port}/ serving ${server.root.absolutePath}")
            Thread.currentThread().join()
        }
    }
}

/** Runs the stand-in around a test class: `@ClassRule @JvmField val content = ContentStandIn()`. */
class ContentStandIn : ExternalResource() {
    private var server: ContentStandInServer? = null
    val port: Int get() = server!!.port

    override fun before() {
        server = ContentStandInServer()
    }

    override fun after() {
        server?.close()
    }
}
