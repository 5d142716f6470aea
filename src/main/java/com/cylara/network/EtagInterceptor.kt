/*
 * Adds conditional-request headers from stored ETag and Last-Modified values to outgoing OkHttp
 * requests, then records or drops those values based on the response. Lookup and storage both use
 * EtagManager's key for the request URL, so the same URL always maps to the same entry.
 */
package com.cylara.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class EtagInterceptor(private val etagManager : EtagManager, private val etagStore: EtagManager.EtagStore) : okhttp3.Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        //Don't intercept for requests with cache control of no-cache.
        if (!request.cacheControl.noCache){
            val builder = request.newBuilder()
            etagStore.getEtag(etagManager.getKey(request))?.let {
                builder.addHeader("If-None-Match", it)
            }
            etagStore.getLastModified(etagManager.getKey(request))?.let {
                builder.addHeader("If-Modified-Since", it)
            }
            request = builder.build()
        }

        // The request sent here has the same cache control as the original, so the no-cache check
        // below matches the one above.
        val response = chain.proceed(request)


        if (response.isSuccessful && !request.cacheControl.noCache) {
            //Don't store new Etag if cache control is no-cache.
            response.header("ETag")?.let { etagStore.putEtag(etagManager.getKey(request), it) }
            response.header("last-modified")?.let {
                etagStore.putLastModified(etagManager.getKey(request), it)
            }
        }
        else if (response.code != 304) {
            etagStore.removeHeaders(etagManager.getKey(request))
        }

        return response
    }
}
