/*
 * One HTTP request of the addons: URL, method, headers, body or query parameters (requestData:
 * query parameters of a GET, JSON body of a POST; queryParams: added to the URL of a POST) and the
 * time limit of the whole call in milliseconds.
 */
package com.sky.core.player.sdk.addon.networkLayer

data class Request(
    val url: String,
    val method: HttpMethod = HttpMethod.get,
    val headers: Map<String, String> = emptyMap(),
    val requestData: Map<String, Any>? = null,
    val queryParams: Map<String, Any>? = null,
    val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
) {
    val httpMethod: HttpMethod
        get() = method

    val parameters: Map<String, Any>?
        get() = requestData

    val query: Map<String, Any>?
        get() = queryParams

    val timeout: Long
        get() = timeoutMs

    /** The same limit, handed to OkHttp for the connection, reads and writes of this request. */
    val intTimeout: Long?
        get() = timeoutMs.takeIf { it in 1..Int.MAX_VALUE }

    companion object {
        const val DEFAULT_TIMEOUT_MS: Long = 10_000L

        fun get(url: String, headers: Map<String, String> = emptyMap(), timeoutIntervalMs: Long = DEFAULT_TIMEOUT_MS) =
            Request(url = url, method = HttpMethod.get, headers = headers, timeoutMs = timeoutIntervalMs)
    }
}
