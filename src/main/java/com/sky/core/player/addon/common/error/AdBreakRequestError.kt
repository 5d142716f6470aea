/*
 * A request for ad breaks (the video ads configuration) failed; statusCode is the HTTP status
 * when there was a response.
 */
package com.sky.core.player.addon.common.error

class AdBreakRequestError(
    override val message: String?,
    val statusCode: Int?,
) : Exception(message)
