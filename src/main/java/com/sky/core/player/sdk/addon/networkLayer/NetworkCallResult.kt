/*
 * Pairs an HTTP status code with the response body as text.
 */
package com.sky.core.player.sdk.addon.networkLayer

data class NetworkCallResult(
    val httpResponseCode: Int,
    val response: String,
)
