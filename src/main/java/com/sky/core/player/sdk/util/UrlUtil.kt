package com.sky.core.player.sdk.util

import android.net.Uri

/** Parses URLs and adds query parameters to them. */
interface UrlUtil {
    fun uriParser(url: String): Uri

    /** [urlString] with [keyValuePairs] added to its query (existing parameters are kept). */
    fun addParamsToUrl(urlString: String, keyValuePairs: Map<String, String>): String
}

class UrlUtilImpl : UrlUtil {
    override fun uriParser(url: String): Uri = Uri.parse(url)

    override fun addParamsToUrl(urlString: String, keyValuePairs: Map<String, String>): String =
        keyValuePairs.entries.fold(Uri.parse(urlString).buildUpon()) { builder, (key, value) ->
            builder.appendQueryParameter(key, value)
        }.build().toString()
}
