/*
 * Names the kinds of error a ServerError carries; each kind is a singleton object except
 * InvalidEmail.
 */
package com.cylara.identity.network

sealed class ServerErrorType {
    object UserExists : ServerErrorType()
    object EmailExistsDifferentIDMAccount : ServerErrorType()
    object ProfileNotFound : ServerErrorType()

    object PasswordInvalid : ServerErrorType()
    object AuthenticationFailed : ServerErrorType()
    object AuthenticationFailedLockWarning : ServerErrorType()
    object AuthenticationFailedLocked : ServerErrorType()

    /**
     * The status defaults to null, so instances built without one compare equal.
     */
    data class InvalidEmail(val zeroBounceStatus: String? = null) : ServerErrorType()

    object Other : ServerErrorType()
}
