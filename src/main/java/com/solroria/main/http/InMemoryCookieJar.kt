/*
 * Keeps OkHttp cookies in memory by host name. Each response replaces that host's whole cookie
 * list, and requests get that list back unchanged.
 */
package com.solroria.main.http

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.concurrent.ConcurrentHashMap

class InMemoryCookieJar : CookieJar {
    internal val cookiesByHost: MutableMap<String, List<Cookie>> = ConcurrentHashMap()
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookiesByHost[url.host] ?: emptyList()
    }
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookiesByHost[url.host] = cookies
    }
}
