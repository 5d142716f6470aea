package com.cylara.identity.helpers

import co.touchlab.kermit.Logger

import com.cylara.identity.network.NetworkError
import com.cylara.identity.network.Response

/**
 * Turns any exception from block into a NetworkError after logging it, so callers get a Response
 * instead of an exception.
 */
suspend fun <T> safeApiCall(logger: Logger, block: suspend () -> Response<T>): Response<T> {
    return try {
        block()
    } catch (e: Exception) {
        logger.e(e) { "Failed to execute API Call" }
        NetworkError(e = e)
    }
}
