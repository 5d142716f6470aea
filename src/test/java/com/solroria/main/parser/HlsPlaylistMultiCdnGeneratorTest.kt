/*
 * Checks how master playlists from several CDNs are merged into one. Each CDN's parsed master has
 * its relative URIs resolved against that CDN's request URL and its group ids suffixed with the
 * CDN's index, so variants stay tied to their own renditions. Two tests use a local HTTP server
 * and a real OkHttpClient. In one, a CDN whose body stalls past mediaRequestTimeoutInterval is
 * dropped from the merge. In the other, a CDN answering 404 yields that 404, with its connection
 * returned to the pool.
 */
package com.solroria.main.parser

import com.solroria.adinsertion.exoplayer.multicdn.CdnSourceCCLang
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.videosources.cdn.CdnSource
import com.solroria.common.models.sortByWeight
import com.solroria.hlsparserj.MasterPlaylist
import com.solroria.hlsparserj.PlaylistFactory
import com.solroria.hlsparserj.PlaylistVersion
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric for the main looper that the store's dispatch posts to.
@RunWith(RobolectricTestRunner::class)
class HlsPlaylistMultiCdnGeneratorTest {

    /**
     * One audio rendition and one variant, both with relative URIs, so the merge has to qualify
     * them.
     */
    private val master = "#EXTM3U\n#EXT-X-VERSION:4\n" +
        "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",URI=\"audio/en.m3u8\"\n" +
        "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\"\nvideo/800k.m3u8\n"

    /**
     * The response carries the CDN's request URL, which the expected output shows is the base for
     * relative URIs; idx gives the group suffix.
     */
    private fun source(idx: Int, url: String) = HlsPlaylistMultiCdnGenerator.ResolvedCdnSource(
        idx,
        CdnSource(sourceUrl = url),
        PlaylistFactory.parsePlaylist(PlaylistVersion.TWELVE, master) as MasterPlaylist,
        Response.Builder().request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
    )

    @Test
    fun mergesCdnMastersWithQualifiedUrisAndPerCdnGroups() {
        val merged = HlsPlaylistMultiCdnGenerator(OkHttpClient()).combineMasterPlaylists(
            listOf(source(0, "https://cdn1.example/live/master.m3u8"), source(1, "https://cdn2.example/live/master.m3u8"))
        )

        // Per CDN, the media line comes before its variant and attributes are written in
        // alphabetical order. aud becomes aud_0 for index 0 and aud_1 for index 1, and
        // audio/en.m3u8 resolves against each CDN's live/ directory.
        assertEquals(
            "#EXTM3U\n#EXT-X-VERSION:4\n" +
                "#EXT-X-MEDIA:GROUP-ID=\"aud_0\",NAME=\"English\",TYPE=AUDIO,URI=\"https://cdn1.example/live/audio/en.m3u8\"\n" +
                "#EXT-X-STREAM-INF:AUDIO=\"aud_0\",BANDWIDTH=800000\nhttps://cdn1.example/live/video/800k.m3u8\n" +
                "#EXT-X-MEDIA:GROUP-ID=\"aud_1\",NAME=\"English\",TYPE=AUDIO,URI=\"https://cdn2.example/live/audio/en.m3u8\"\n" +
                "#EXT-X-STREAM-INF:AUDIO=\"aud_1\",BANDWIDTH=800000\nhttps://cdn2.example/live/video/800k.m3u8\n",
            merged
        )
    }

    @Test
    fun captionAttributesWithoutAPlainQuotedNameStayOnTheMasterLine() {
        val ccLang = CdnSourceCCLang()

        // CLOSED-CAPTIONS=NONE is not quoted, so the line comes back as it was, with only a
        // newline added.
        assertEquals(
            "#EXT-X-STREAM-INF:BANDWIDTH=800000,CLOSED-CAPTIONS=NONE\n",
            ccLang.parseFromMaster("#EXT-X-STREAM-INF:BANDWIDTH=800000,CLOSED-CAPTIONS=NONE", "_2")
        )
        // The quoted group id takes the suffix inside its quotes: subs-en.1 with _2 gives
        // subs-en.1_2.
        assertEquals(
            "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs-en.1_2\",NAME=\"English\"\n",
            ccLang.parseFromMaster("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs-en.1\",NAME=\"English\"", "_2")
        )
    }

    @Test
    fun ordersCdnSourcesWhenTheRestHaveNoWeight() {
        val first = CdnSource(sourceUrl = "https://cdn1.example/live/master.m3u8", weight = 5)
        val second = CdnSource(sourceUrl = "https://cdn2.example/live/master.m3u8")

        // The source with weight 5 stays first, and the unweighted source keeps its place after
        // it.
        assertEquals(listOf(first, second), listOf(first, second).sortByWeight())
    }

    @Test
    fun cdnWhoseMasterBodyTimesOutIsLeftOutOfTheMerge() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets the good CDN be answered while the slow handler sleeps; the default
        // executor would handle exchanges one at a time.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/slow/master.m3u8") {
            // the headers and the first line come, the rest of the body does not
            it.sendResponseHeaders(200, master.length.toLong())
            it.responseBody.write("#EXTM3U\n".toByteArray())
            it.responseBody.flush()
            // The sleep lasts longer than the timeout set in the options below, so the client
            // gives up before the body ends.
            Thread.sleep(3_000)
            it.close()
        }
        server.createContext("/good/master.m3u8") {
            it.sendResponseHeaders(200, master.length.toLong())
            it.responseBody.use { out -> out.write(master.toByteArray()) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val sources = listOf(CdnSource(sourceUrl = "$base/slow/master.m3u8"), CdnSource(sourceUrl = "$base/good/master.m3u8"))
        val request = Request.Builder().url("$base/master.m3u8").build()
        val options = PlayerVars().apply { mediaRequestTimeoutInterval = 1 }

        // Runs on its own thread with a 10 s bound on get, so a generator that blocks fails the
        // test rather than hanging it.
        val response = Executors.newSingleThreadExecutor().submit<Response> {
            HlsPlaylistMultiCdnGenerator(OkHttpClient()).generateMultiCdnMasterPlaylistResponse(request, sources, options)
        }.get(10, TimeUnit.SECONDS)

        assertEquals(200, response.code)
        val body = response.body!!.string()
        // The good CDN's variant appears with its absolute URL, and nothing from the slow CDN is
        // in the body.
        assertTrue(body, body.contains("$base/good/video/800k.m3u8") && !body.contains("/slow/"))
        server.stop(0)
    }

    @Test
    fun cdnThatAnswersWithAnErrorGivesItsConnectionBack() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/gone/master.m3u8") {
            val notFound = "not found".toByteArray()
            it.sendResponseHeaders(404, notFound.size.toLong())
            it.responseBody.use { out -> out.write(notFound) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val client = OkHttpClient()
        val request = Request.Builder().url("$base/master.m3u8").build()
        val options = PlayerVars().apply { mediaRequestTimeoutInterval = 5 }

        val response = Executors.newSingleThreadExecutor().submit<Response> {
            HlsPlaylistMultiCdnGenerator(client).generateMultiCdnMasterPlaylistResponse(request, listOf(CdnSource(sourceUrl = "$base/gone/master.m3u8")), options)
        }.get(10, TimeUnit.SECONDS)

        // With its only source failing, the merged request answers with that source's 404.
        assertEquals(404, response.code)
        // the error body is closed, so its connection is back in the pool, idle
        assertEquals(1, client.connectionPool.idleConnectionCount())
        server.stop(0)
    }
}
