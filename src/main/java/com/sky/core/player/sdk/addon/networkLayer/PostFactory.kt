/*
 * Builds POST requests whose body is the parameters map serialized to JSON. The query map, when
 * present, is appended to the URL as query parameters.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal class PostFactory(private val gson: Gson) : OkHttpRequestFactory() {

    override fun setUp(
        httpUrl: HttpUrl,
        parameters: Map<String, Any>?,
        query: Map<String, Any>?

        ) {
        // The Gson passed in by NativeNetworkApi has HTML escaping off, so characters such as <
        // and & stay literal in the body.
        val jsonBody = gson.toJson(parameters)
        val body = jsonBody
            .toRequestBody(contentType = "application/json; charset=utf-8".toMediaType())
        val fullUrl =
            query?.let {
                httpUrl.withQueryParameters(it)
            } ?: httpUrl

        builder
            .post(body)
            .url(fullUrl)
    }
    private fun HttpUrl.withQueryParameters(map: Map<String, Any>): HttpUrl {
        val builders = newBuilder()
        map.forEach { (key, value) ->
            builders.addQueryParameter(key, value.toString())
        }
        return builders.build()
    }

}
