/*
 * Wraps one OkHttp request builder per instance. A subclass sets the method and URL in setUp,
 * setHeaders and setTimeout add to that builder, and create builds the request.
 */
package com.sky.core.player.sdk.addon.networkLayer

import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl

internal abstract class OkHttpRequestFactory {
    protected val builder = okhttp3.Request.Builder()
    abstract fun setUp(
        httpUrl: HttpUrl,
        parameters: Map<String, Any>?,
        query: Map<String, Any>?
    )

    fun setHeaders(headers: Map<String, String>, userAgent: String) {
        val mutableHeaders = headers.toMutableMap()
        // Set after copying the caller's map, so it overrides any User-Agent entry passed in.
        mutableHeaders["User-Agent"] = userAgent
        builder.headers(mutableHeaders.toHeaders())
    }

    fun setTimeout(timeout: Int) {
        builder.tag(RequestParams::class.java, RequestParams(timeout))
    }

    fun create(): okhttp3.Request = builder.build()
}
