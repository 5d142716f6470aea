/*
 * Merges the HLS master playlists fetched from several CDN sources into one playlist response.
 * generateMultiCdnMasterPlaylistResponse orders the sources by weight and fetches them all at once
 * through parsePlaylistFromCdnSource. Each fetch always yields a ResolvedCdnSource, even when it
 * fails. combineMasterPlaylists then rewrites each parsed playlist's tags with
 * updatePlaylistTagsProvider and fullyQualifyUri, records every rendition and stream URI in
 * variantMap, and joins the playlist texts. The map is dispatched to the store only after
 * combining, and the response copies its status from the first source that parsed.
 */
package com.solroria.main.parser

import com.solroria.common.models.PlayerVars
import com.solroria.common.models.VariantType
import com.solroria.common.models.leap.videosources.cdn.CdnSource
import com.solroria.common.models.sortByWeight
import com.solroria.hlsparserj.MasterPlaylist
import com.solroria.hlsparserj.PlaylistFactory
import com.solroria.hlsparserj.PlaylistVersion
import com.solroria.hlsparserj.tags.UnparsedTag
import com.solroria.hlsparserj.v12.MasterPlaylistV12
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.VariantMapAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

class HlsPlaylistMultiCdnGenerator(val client: OkHttpClient) :
    PlaylistMultiCdnGenerator {

    /**
     * SupervisorJob keeps one failing fetch from cancelling the other fetches in the same batch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Written only by combineMasterPlaylists and keyed by URI, so a repeated URI keeps the type
     * from the last playlist that had it.
     */
    private val variantMap = HashMap<String, VariantType>()

    override fun generateMultiCdnMasterPlaylistResponse(
        request: Request,
        cdnSources: List<CdnSource>,
        options: PlayerVars
    ): Response {
        // The position in this weight-sorted list becomes each source's idx, which later suffixes
        // group ids and fixes the merge order.
        val weightedCdnSources = cdnSources.sortByWeight()
        val timeout: Int = options.mediaRequestTimeoutInterval

        // Blocks the calling thread until every source has resolved; each fetch is bounded only by
        // its read timeout.
        val cdnResponseList = runBlocking {
            // Awaiting in list order and then sorting by idx keeps the output in weight order,
            // whatever order the fetches finish in.
            weightedCdnSources.mapIndexed { idx, cdnSource ->
                scope.async {
                    parsePlaylistFromCdnSource(cdnSource, idx, timeout, request.headers)
                }
            }.map { it.await() }.sortedBy { it.idx }
        }

        val cdnUrl = combineMasterPlaylists(cdnResponseList)

        ReStore.dispatchMain(VariantMapAction(variantMap))

        // Only a source with a parsed playlist supplies status, message and protocol, so a failed
        // HTTP response is never echoed here.
        val response = cdnResponseList.firstOrNull { it.playlist != null }?.response
        // With no parsed playlist the response is null, so an empty body gives 404 and a non-empty
        // body gives 200.
        val code = if (cdnUrl.isEmpty()) {
            response?.code ?: 404
        } else {
            response?.code ?: 200
        }
        val message = if (cdnUrl.isEmpty()) {
            response?.message ?: "FAILURE/404"
        } else {
            response?.message ?: "SUCCESS/200"
        }

        return Response.Builder()
            .protocol(response?.protocol ?: Protocol.HTTP_1_1)
            .request(request)
            .code(code)
            .message(message)
            .body(cdnUrl.toResponseBody("application/x-mpegURL".toMediaTypeOrNull()))
            .build()
    }

    internal fun combineMasterPlaylists(
        sources: List<ResolvedCdnSource>
    ): String {
        var mapMaster: String = ""
        var isFirst = true
        sources.forEach {
            val playlist = it.playlist
            if (playlist != null) {
                // Header tags are only kept from the first resolved playlist
                val finalTags = playlist.tags
                    .mapNotNull { tag -> updatePlaylistTagsProvider(it, isFirst)(tag) }
                // This flips after the first parsed playlist, not the first source, so header tags
                // come from the highest-weighted source that succeeded.
                isFirst = false

                val masterPlaylist = MasterPlaylistV12(finalTags.toMutableList())

                // Each rendition tag's URI has already been made absolute by fullyQualifyUri.
                masterPlaylist.alternateRenditions?.forEach { tag ->
                    variantMap[tag.uri] = VariantType.MEDIA
                }
                masterPlaylist.variantStreams?.forEach { tag ->
                    variantMap[tag.uri] = VariantType.STREAM
                }

                // Playlists are joined as their text with no separator, so every later playlist
                // follows the first one directly.
                mapMaster += "$masterPlaylist"
            }
        }

        return mapMaster
    }

    internal data class ResolvedCdnSource(
        val idx: Int,
        val originalSource: CdnSource,
        val playlist: MasterPlaylist?,
        val response: Response?
    )

    /**
     * Resumes exactly once on every path: a null URL, a transport failure, an HTTP error, a body
     * that fails to read or parse, a parse result or a non-master playlist.
     */
    private suspend fun parsePlaylistFromCdnSource(
        source: CdnSource,
        idx: Int,
        timeout: Int,
        headers: Headers
    ) = suspendCancellableCoroutine<ResolvedCdnSource> { cont ->
        if (source.sourceUrl == null) {
            // The let below is skipped for a null URL, so this is the only resume on that path.
            cont.resume(ResolvedCdnSource(idx, source, null, null))
        }
        source.sourceUrl?.let {
            // The derived client shares the base client's setup but takes the caller's timeout as
            // read timeout in seconds.
            val parsedClient = client.newBuilder()
                .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .build()
            // Forwards the original player request's headers to every CDN.
            val cdnRequest = Request.Builder().headers(headers).url(it).build()
            parsedClient.newCall(cdnRequest).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Timber.w("Error requesting CDN master playlist: $e")
                    cont.resume(ResolvedCdnSource(idx, source, null, null))
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        Timber.w("Error requesting CDN master playlist: $response")
                        // The unread error body is closed; the response is kept even without a
                        // playlist, although the status selection only looks at sources that parsed.
                        response.close()
                        cont.resume(ResolvedCdnSource(idx, source, null, response))
                    } else {
                        // Parses the body stream with the version-twelve parser, which closes it;
                        // a body that fails to read or parse, such as on a read timeout, gives no
                        // playlist.
                        val playlist = try {
                            PlaylistFactory.parsePlaylist(
                                PlaylistVersion.TWELVE,
                                response.body?.byteStream()
                            )
                        } catch (e: Exception) {
                            Timber.w("Error reading CDN master playlist: $e")
                            null
                        }
                        if (playlist != null && playlist.isMasterPlaylist) {
                            cont.resume(
                                ResolvedCdnSource(
                                    idx,
                                    source,
                                    playlist as MasterPlaylist,
                                    response
                                )
                            )
                        } else {
                            // A media playlist or unparseable body counts as unusable, like an
                            // error.
                            cont.resume(ResolvedCdnSource(idx, source, null, response))
                        }
                    }
                }
            })
        }
    }

    // Suffixes group ids with the source index, qualifies URIs against the source
    // URL and drops header tags unless includeHeaders is set
    private fun updatePlaylistTagsProvider(
        source: ResolvedCdnSource,
        includeHeaders: Boolean
    ): (UnparsedTag) -> UnparsedTag? {
        // URIs are resolved against the URL the CDN response was fetched from.
        val updatePlaylistTag: (UnparsedTag) -> UnparsedTag? = { tag ->
            val cdnHttpUrl = source.response?.request?.url ?: HttpUrl.Builder().build()

            val attributeMap = tag.attributes.map { entry ->
                val entryFullId = "\"${entry.value ?: ""}_${source.idx}\""
                val entryId = "\"${entry.value ?: ""}\""
                // For example, at idx 1, GROUP-ID aud becomes "aud_1" and NAME English becomes
                // "English". Group and rendition references of each CDN then stay distinct after
                // merging. The attributes are then sorted by key.
                when (entry.key) {
                    "GROUP-ID",
                    "DATA-ID",
                    "SUBTITLES",
                    "CLOSED-CAPTIONS",
                    "AUDIO",
                    "VIDEO" -> Pair(entry.key, entryFullId)
                    "NAME",
                    "CODECS",
                    "KEYFORMAT",
                    "VALUE",
                    "LANGUAGE",
                    "ASSOC-LANGUAGE",
                    "CHARACTERISTICS",
                    "KEYFORMATVERSIONS",
                    "CHANNELS",
                    "INSTREAM-ID",
                    "IMPORT" -> Pair(entry.key, entryId)
                    "URI" -> Pair(
                        entry.key,
                        "\"${fullyQualifyUri(entry.value ?: "", cdnHttpUrl)}\""
                    )
                    else -> Pair(entry.key, entry.value)
                }
            }.toMap().toSortedMap(compareBy { it })
            tag.attributes = attributeMap

            tag.uri?.let {
                // The URI line after a tag, such as a variant stream's playlist path, is qualified
                // in the same way.
                tag.uri = fullyQualifyUri(it, cdnHttpUrl)
            }

            val forceGlobal = when (tag.tagName) {
                "EXT-X-PUBLISHED-TIME",
                "EXT-X-DEFINE",
                "EXT-X-START",
                "EXT-X-INDEPENDENT-SEGMENTS",
                "EXT-X-SESSION-KEY",
                "EXT-X-SESSION-DATA",
                "EXTM3U",
                "EXT-X-VERSION" -> true
                else -> false
            }

            if (!forceGlobal || includeHeaders) {
                // Returning null makes the mapNotNull in combineMasterPlaylists drop the tag.
                tag
            } else {
                null
            }
        }

        return updatePlaylistTag
    }

    /**
     * Turns a relative URI into an absolute one, using the parent's scheme, host and port.
     */
    private fun fullyQualifyUri(uri: String, parent: HttpUrl): String {
        if (uri.isEmpty()) {
            return uri
        }

        // Any URI that contains "http" anywhere is returned unchanged.
        if (uri.contains("http")) {
            return uri
        }

        val host = if (parent.port == HttpUrl.defaultPort(parent.scheme)) parent.host else "${parent.host}:${parent.port}"
        if (uri.first() == '/') {
            return "${parent.scheme}://$host$uri"
        }

        val pastRoot = parent.pathSegments.dropLast(1).joinToString("/")
        val pastSlash = if (pastRoot.isEmpty()) "" else "/"
        return "${parent.scheme}://$host/$pastRoot$pastSlash$uri"
    }
}
