/*
 * Models a playback failure as an exception with a code, fatality flag, extended status, and last
 * known position. When the cause is a MediaCodec.CodecException, its transient, recoverable, and
 * diagnostic-info values are captured once at construction into Diagnostics. toCommon copies every
 * field, including those diagnostics, into a CommonPlayerError. Equality and hashing are
 * handwritten so that the derived diagnostics take part.
 */
package com.sky.core.player.sdk.exception

import android.media.MediaCodec

import com.sky.core.player.addon.common.error.CommonPlayerError

data class PlayerError(
    val code: String,
    override val message: String? = null,
    val isFatal: Boolean = true,
    val extendedStatus: String = "",
    val lastKnownPosition: Long? = null,
    override val cause: Throwable? = null
) : Exception(message, cause), SessionError {
    override fun getErrorCode(): String = code

    override fun getErrorLastKnownPosition(): Long? = lastKnownPosition

    /**
     * Evaluated once in the initializer; any other cause type, or no cause, leaves this null.
     */
    private val diagnostics: Diagnostics? = when (cause) {
        is MediaCodec.CodecException -> Diagnostics(
            isTransient = cause.isTransient,
            isRecoverable = cause.isRecoverable,
            info = cause.diagnosticInfo
        )
        else -> null
    }

    fun toCommon(): CommonPlayerError = CommonPlayerError(
        code = this.code,
        message = this.message,
        isFatal = this.isFatal,
        extendedStatus = this.extendedStatus,
        diagnostics = this.diagnostics?.let {
            CommonPlayerError.Diagnostics(
                isTransient = it.isTransient,
                isRecoverable = it.isRecoverable,
                info = it.info,
            )
        },
        cause = this.cause,
    )

    // Equality and hashing also cover the codec diagnostics derived from the cause
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match is required, so a subclass instance is never equal to a PlayerError.
        if (javaClass != other?.javaClass) return false
        other as PlayerError
        return code == other.code &&
            message == other.message &&
            isFatal == other.isFatal &&
            extendedStatus == other.extendedStatus &&
            lastKnownPosition == other.lastKnownPosition &&
            diagnostics == other.diagnostics &&
            cause == other.cause
    }

    /**
     * Combines the same seven fields that equals compares, using the 31-multiplier scheme with 0
     * for nulls, so equal errors hash alike.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + isFatal.hashCode()
        result = 31 * result + extendedStatus.hashCode()
        result = 31 * result + (lastKnownPosition?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        result = 31 * result + (diagnostics?.hashCode() ?: 0)
        return result
    }

    /**
     * Plain snapshot of the codec exception flags, mirrored by CommonPlayerError.Diagnostics in
     * toCommon.
     */
    data class Diagnostics(
        val isTransient: Boolean,
        val isRecoverable: Boolean,
        val info: String
    )
}
