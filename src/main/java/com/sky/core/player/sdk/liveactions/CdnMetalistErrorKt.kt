/*
 * Turns failures into CDN metalist errors, and turns those errors into CommonPlayerError values
 * that are always marked non-fatal.
 */
package com.sky.core.player.sdk.liveactions

import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.networkLayer.NetworkApiException

internal fun Throwable.toCdnMetalistServiceError(cdn: String): CdnMetalistError {
    // A NetworkApiException keeps its status code and response message. Any other throwable gets
    // no code and its message, or an empty string.
    return when (this) {
        is NetworkApiException -> CdnMetalistServiceError(cdn, statusCode, responseMessage)
        else -> CdnMetalistServiceError(cdn, message = message ?: "")
    }
}

/**
 * For example, a service error for cdn "A" with code 404 and message "x" becomes "METALIST - A -
 * 404:x". A null code prints as "null".
 */
internal fun CdnMetalistError.toCommonPlayerError(): CommonPlayerError = when (this) {
    is CdnMetalistCdnsExhausted -> CommonPlayerError("METALIST CDNS EXHAUSTED", isFatal = false)
    is CdnMetalistServiceError -> CommonPlayerError("METALIST - $cdnName - $code:$message", isFatal = false)
}
