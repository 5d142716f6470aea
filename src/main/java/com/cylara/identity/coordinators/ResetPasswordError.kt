/*
 * These are the ways a reset request can fail: an unknown failure, or a server error with an
 * optional type.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

sealed class ResetPasswordError {
    object UnknownError : ResetPasswordError()
    data class ServerError(private val serverErrorType: ServerErrorType? = null) :
        ResetPasswordError()
}
