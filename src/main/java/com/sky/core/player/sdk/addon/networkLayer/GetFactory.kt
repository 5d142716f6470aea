/*
 * Builds GET requests, appending the parameters map to the URL as query parameters.
 */
package com.sky.core.player.sdk.addon.networkLayer

import okhttp3.HttpUrl

internal class GetFactory : OkHttpRequestFactory() {

    override fun setUp(
        httpUrl: HttpUrl,
        parameters: Map<String, Any>?,
        query: Map<String, Any>?
    ) {

        val fullUrl =
            parameters?.let {
                httpUrl.withParameters(it)
            } ?: httpUrl

        builder
            .get()
            .url(fullUrl)
    }

    private fun HttpUrl.withParameters(parameters: Map<String, Any>): HttpUrl {
        val newUrl = newBuilder()
        // Each value is written with toString and added rather than replaced, so a key already in
        // the URL appears twice.
        parameters.forEach { (key, value) ->
            newUrl.addQueryParameter(key, value.toString())
        }
        return newUrl.build()
    }
}
