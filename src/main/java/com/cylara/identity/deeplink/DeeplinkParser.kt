/*
 * Turns a raw link string into a Deeplink by taking the first registered matcher that accepts it,
 * or None.
 */
package com.cylara.identity.deeplink

import io.ktor.http.Url

internal object DeeplinkParser {
    /**
     * Checked in order, with the first match winning, so a new variant must be listed here to be
     * parsed.
     */
    private val ALL_DEEPLINKS = listOf(
        Deeplink.CreateNewPassword.Companion,
    )

    fun parse(url: String?): Deeplink {
        val parsedUrl = url?.let { Url(it) } ?: return Deeplink.None
        return ALL_DEEPLINKS
            .firstOrNull { it.matches(parsedUrl) }
            ?.parse(parsedUrl)
            ?: Deeplink.None
    }
}
