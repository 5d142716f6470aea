package com.cylara.identity.deeplink

import io.ktor.http.Url

/** Recognises one kind of deep link and turns its URL into a [Deeplink]. */
internal interface DeeplinkMatcher {
    fun matches(url: Url): Boolean
    fun parse(url: Url): Deeplink
}
