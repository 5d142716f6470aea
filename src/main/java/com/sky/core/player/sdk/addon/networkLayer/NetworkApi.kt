/*
 * The addons' HTTP client: one call per request, whose result is the response or a
 * NetworkApiException (a timeout is NetworkApiTimeoutException).
 */
package com.sky.core.player.sdk.addon.networkLayer

interface NetworkApi {
    suspend fun call(request: Request): Result<NetworkCallResult>
}
