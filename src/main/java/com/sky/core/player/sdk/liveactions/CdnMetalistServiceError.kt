package com.sky.core.player.sdk.liveactions

/**
 * Error for a failed CDN metalist request: the CDN name, an optional status code and a message, which is
 * empty when none is available.
 */
internal data class CdnMetalistServiceError(
    val cdnName: String,
    val code: Int? = null,
    val message: String
) : CdnMetalistError
