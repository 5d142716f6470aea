/*
 * Splits a URL string into scheme, host, path and query, each null when the part before it is
 * missing.
 */
package com.sky.core.player.addon.common.internal.util

internal data class URLComponents(private val url: String) {
    val scheme = url
        .takeIf { "://" in it && it.substringAfter("://").isNotEmpty() }
        ?.substringBefore("://")
        ?.takeIf { it.isNotEmpty() }
    val host = scheme
        ?.let { url.substringAfter("://").substringBefore("?") }
        ?.substringBefore("/")
    val path = host
        ?.let { url.substringAfter(it) }
        ?.substringAfter("/")
        ?.substringBefore("?")
    val queryString = url.takeIf { "?" in it && host != null }?.substringAfter("?")
}
