package com.cylara.identity.helpers

import co.touchlab.kermit.Logger

import com.cylara.identity.network.NetworkError
import com.cylara.identity.network.Response

/**
 * Turns any exception from block into a NetworkError after logging it, so callers get a Response
 * instead of an exception.
 */
suspend fun Logger.safeApiCall(block: suspend () -> Response): Response {
    return try {
        block()
    } catch (e: Exception) {
        e(e) { "Failed to execute API Call" }
        NetworkError(e = e)
    }
}
