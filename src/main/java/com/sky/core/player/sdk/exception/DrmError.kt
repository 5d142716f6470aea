/*
 * Exception whose message is the error code; thirdPartyErrorCode defaults to -1.
 */
package com.sky.core.player.sdk.exception

data class DrmError(
    val errorCode: String?,
    private val thirdPartyErrorCode: Int = -1
) : Exception(errorCode) {
    internal companion object
}
