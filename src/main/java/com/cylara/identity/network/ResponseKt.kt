/*
 * Turns a Response into its result or a ResponseException, and maps server error descriptions to
 * ServerErrorType by substring match.
 */
package com.cylara.identity.network

/**
 * The when has no else, so these four subtypes must cover every Response; each thrown exception
 * keeps the Response it came from.
 */
@Throws(ResponseException::class)
fun Response<*>.getResultOrThrow() = when(this) {
    is ServerOk -> this.result
    is NetworkError -> throw ResponseException(exception.message, exception, this)
    is ResponseFormatError -> throw ResponseException(exception.message, exception, this)
    is ServerError -> throw ResponseException("Server Error code ($code) - $message", null, this)
}

/**
 * Checks run top to bottom and the first contained phrase wins, so "Authentication Failed Warning"
 * must precede "Authentication Failed", which it also contains: "Authentication Failed Warning: 2
 * attempts left" gives AuthenticationFailedLockWarning. Matching is case-sensitive and unmatched
 * text gives Other.
 */
fun serverErrorTypeFromDescription(description: String): ServerErrorType {
    return if (description.contains("Registration failed because attributes for account creation already exist")) {
        ServerErrorType.UserExists
    } else if (description.contains("email exists under another IDM")) {
        ServerErrorType.EmailExistsDifferentIDMAccount
    } else if (description.contains("Profile not found")) {
        ServerErrorType.ProfileNotFound
    } else if (description.contains("Registration failed because email address format is invalid")) {
        // Unlike its siblings, InvalidEmail is constructed, giving a new instance per call.
        ServerErrorType.InvalidEmail()
    } else if (description.contains("Registration failed because of one or more constraint violations")) {
        ServerErrorType.PasswordInvalid
    } else if (description.contains("Authentication Failed Warning")) {
        ServerErrorType.AuthenticationFailedLockWarning
    } else if (description.contains("Authentication Failed")) {
        ServerErrorType.AuthenticationFailed
    } else if (description.contains("Your account has been locked")) {
        ServerErrorType.AuthenticationFailedLocked
    } else {
        ServerErrorType.Other
    }
}
