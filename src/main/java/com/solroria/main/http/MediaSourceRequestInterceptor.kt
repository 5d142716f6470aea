/*
 * Intercepts the player's HTTP requests so HLS playlists can be generated, watched or passed
 * through, based on app state read from the store. Each request first reports which CDN its URL
 * matches. The first .m3u8 request after the player becomes UNINITIALIZED may get a generated
 * multi-CDN master playlist without a network call. Later .m3u8 responses not marked as media
 * variants are fetched and handed to the playlist interceptor when their text changes, then
 * returned as a rebuilt response. The fields read here change only through newState, which runs
 * from the subscription made at construction.
 */
package com.solroria.main.http

import com.solroria.adinsertion.PlayerStatus
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.VariantType
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.models.leap.videosources.cdn.CdnSource
import com.solroria.main.parser.PlaylistInterceptor
import com.solroria.main.parser.PlaylistMultiCdnGenerator
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.CDNAction
import com.solroria.main.redux.state.AppState

import java.io.IOException
import java.util.HashMap

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.rekotlin.StoreSubscriber

class MediaSourceRequestInterceptor (
    private val playlistInterceptor: PlaylistInterceptor,
    private val playlistMultiCdnGenerator: PlaylistMultiCdnGenerator
): Interceptor, StoreSubscriber<AppState> {
    var selectedVideoSource: VideoSource? = null
    var manifestBody: String? = null
    var status: PlayerStatus? = null
    /**
     * This is cleared by the first playlist request and set again only when the player status
     * changes to UNINITIALIZED.
     */
    var isMasterRequest: Boolean = true
    var usePrimary: Boolean = true
    var playerVars: PlayerVars = PlayerVars()
    var variantMap: HashMap<String, VariantType> = hashMapOf()

    init {
        ReStore.getStore().subscribe(this)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        // This is null when no source is selected. In that case CDN reporting and master playlist
        // generation are both skipped.
        val sources = when (usePrimary) {
            true -> selectedVideoSource?.cdnSources?.primary
            false -> selectedVideoSource?.cdnSources?.backup
        }
        setRequestedCdnResource(sources, url)

        if (isMasterRequest && url.contains(".m3u8")) {
            isMasterRequest = false
            playlistInterceptor.clearState()
            sources?.let { cdnSources ->
                playlistMultiCdnGenerator.generateMultiCdnMasterPlaylistResponse(request, cdnSources, playerVars)?.let {
                    return it
                }
            }
        }

        if (url.contains(".m3u8") && variantMap[url] != VariantType.MEDIA) {
            val response: Response = chain.proceed(request)
            val contentType: MediaType? = response.body?.contentType()
            val code = response.code
            val message = response.message
            // An OkHttp body can be read only once, so the text is kept and wrapped again below
            // with the original content type.
            val body: String? = response.body?.string()

            // Repeated fetches that return identical text are not parsed again.
            if (body != manifestBody) {
                manifestBody = body
                val inputStream = body?.toByteArray()?.inputStream()
                inputStream?.let { playlistInterceptor.interceptManifest(it) }
            }
            return Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .code(code)
                .message(message)
                .body(body?.toResponseBody(contentType))
                .build()
        }

        return chain.proceed(request)
    }

    private fun setRequestedCdnResource(sources: List<CdnSource>?, url: String) {
        val resourceUrl = url.removeRange(url.indexOf("."), url.length).toString()
        // The first CDN source whose URL contains that prefix is dispatched as a CDNAction. If
        // nothing matches, nothing is dispatched.
        sources?.find { source -> source.sourceUrl?.contains(resourceUrl) == true }?.cdn.let { cdn ->
            cdn?.let { ReStore.dispatchMain(CDNAction(cdn)) }
        }
    }

    override fun newState(state: AppState) {
        state.configState?.let {
            playerVars = it.playerVars
        }
        state.controllerState?.let {
            selectedVideoSource = it.authAppliedActiveVideoSource
            usePrimary = it.usePrimaryCdnSource
            variantMap = it.variantMap
        }
        state.playerState?.let {
            // Only a status change counts, so a repeated UNINITIALIZED state does not set the
            // master request flag again.
            if(status != it.status) {
                status = it.status
                if (status == PlayerStatus.UNINITIALIZED) {
                    isMasterRequest = true
                }
            }
        }
    }
}
