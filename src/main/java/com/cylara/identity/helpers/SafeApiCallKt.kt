package com.cylara.identity.helpers

import co.touchlab.kermit.Logger
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

import com.cylara.identity.network.NetworkError
import com.cylara.identity.network.Response

/**
 * Turns any exception from block into a NetworkError after logging it, so callers get a Response
 * instead of an exception; if the caller itself was cancelled, its cancellation is rethrown
 * instead (a request timeout, a CancellationException in ktor 1.x, stays a NetworkError).
 */
suspend fun <T> safeApiCall(logger: Logger, block: suspend () -> Response<T>): Response<T> {
    return try {
        block()
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        logger.e(e) { "Failed to execute API Call" }
        NetworkError(e = e)
    }
}
