package com.cylara.identity.helpers

import co.touchlab.kermit.Logger

import com.cylara.identity.network.IDMError
import com.cylara.identity.network.IDMResponse
import com.cylara.identity.network.NetworkError

/**
 * Turns any exception from block into a NetworkError after logging it, so callers get a Response
 * instead of an exception.
 */
suspend fun <T, E : IDMError> safeApiCall(logger: Logger, block: suspend () -> IDMResponse<T, E>): IDMResponse<T, E> {
    return try {
        block()
    } catch (e: Exception) {
        logger.e(e) { "Failed to execute API Call" }
        NetworkError(e = e)
    }
}
