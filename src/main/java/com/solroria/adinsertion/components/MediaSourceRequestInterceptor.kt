/*
 * Intercepts the player's OkHttp requests to rewrite two kinds of HLS traffic. The first request
 * whose URL counts as a playlist is answered locally with a one-line stub master playlist and
 * never reaches the network. The isMasterRequest flag limits this to once per interceptor
 * instance. Subtitle requests go to the network and, when the store reports a stitched preroll
 * length above zero, their WebVTT body is passed through WebvttParser before it is returned. Every
 * other request, and any subtitle request with no preroll, is forwarded unchanged.
 */
package com.solroria.adinsertion.components

import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.androidadinsertion.util.HlsUtils

import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class MediaSourceRequestInterceptor(val store: PlayerStateStore): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestUrl = request.url().toString()
        // The first playlist request is answered with a stub master playlist
        if (HlsUtils.isPlaylistUrl(requestUrl) && isMasterRequest) {
            isMasterRequest = false
            return Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .code(200)
                    .message("")
                    .body(ResponseBody.create(MediaType.parse("application/x-mpegURL"), "#EXT-X-STREAM-INF"))
                    .build()
        }
        else if (HlsUtils.isSubtitleUrl(requestUrl)) {
            // getOnce reads the store one time and falls back to 0L, so a missing value skips the
            // rewrite and reaches the plain proceed at the end.
            val prerollLength = store.getOnce({ it.stitchedPrerollLength }, 0L)

            // Subtitle cue times are shifted by the stitched preroll length
            if (prerollLength > 0) {
                val response = chain.proceed(request)

                val contentType = response.body()?.contentType()
                val code = response.code()
                val message = response.message()
                // bytes() reads the whole body into memory, so the rebuilt response reuses the
                // code, message and content type saved above.
                val responseBody = response.body()?.bytes()

                return if (responseBody != null && responseBody.isNotEmpty()) {
                    val webvttOutput = webvttParser.updateTimestampsWithPrerollDuration(String(responseBody,
                            Charset.forName("UTF-8")), prerollLength)

                    Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request(request)
                            .code(code)
                            .message(message)
                            .body(ResponseBody.create(contentType, webvttOutput))
                            .build()
                } else {
                    response
                }
            }
        }
        return chain.proceed(request)
    }

    val webvttParser = WebvttParser()
    /**
     * Starts true and is cleared by the first playlist request, so every later playlist request
     * goes to the network.
     */
    var isMasterRequest = true

}
