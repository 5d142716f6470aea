/*
 * Wraps a CommonPlayerError as a SessionError; code and extendedStatus are copied out of it at
 * construction.
 */
package com.sky.core.player.sdk.exception

import com.sky.core.player.addon.common.error.CommonPlayerError

data class PlaybackDrmError(
    private val commonPlayerError: CommonPlayerError,
) : SessionError {
    val code: String = commonPlayerError.code
    val extendedStatus: String = commonPlayerError.extendedStatus
    override fun getErrorCode(): String = commonPlayerError.code

    /**
     * The third-party code becomes the extended status as text, so the default yields "-1".
     */
    constructor(errorCode: String, thirdPartyErrorCode: Int = -1) : this(
        CommonPlayerError(code = errorCode, extendedStatus = thirdPartyErrorCode.toString()),
    )

    internal companion object

    fun toCommon(): CommonPlayerError {
        return commonPlayerError
    }
}
