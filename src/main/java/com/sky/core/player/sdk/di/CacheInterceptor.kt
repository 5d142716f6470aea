/*
 * Network interceptor of the SDK's caching HTTP client: a response the server sends without caching
 * headers is marked cacheable for a short time, so repeated configuration and service requests can be
 * answered from the client's cache; responses that say how to cache keep their own headers.
 */
package com.sky.core.player.sdk.di

import okhttp3.Interceptor
import okhttp3.Response

internal class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return if (response.header(CACHE_CONTROL) == null) {
            response.newBuilder().header(CACHE_CONTROL, "public, max-age=$MAX_AGE_SECONDS").build()
        } else {
            response
        }
    }

    private companion object {
        const val CACHE_CONTROL = "Cache-Control"
        const val MAX_AGE_SECONDS = 60
    }
}
