package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

/**
 * Sample error implementation to represent the create new password function inner functionality.
 */
sealed class CreateNewPasswordError {
    /**
     * The error type is null when the server gave none.
     */
    data class ServerError(val serverErrorType: ServerErrorType? = null) : CreateNewPasswordError()
    object UnknownError : CreateNewPasswordError()
}
