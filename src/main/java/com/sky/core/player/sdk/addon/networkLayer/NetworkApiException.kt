/*
 * A failed call of the addons' network layer: the response body (or the error's message) and the
 * HTTP status when there was a response.
 */
package com.sky.core.player.sdk.addon.networkLayer

open class NetworkApiException(
    val responseMessage: String,
    val statusCode: Int?,
) : Exception(responseMessage)

class NetworkApiTimeoutException(message: String) : NetworkApiException(message, null)
