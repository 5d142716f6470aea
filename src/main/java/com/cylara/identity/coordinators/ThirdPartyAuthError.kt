/*
 * These are the outcomes a failed third-party sign-in can report.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

sealed class ThirdPartyAuthError {
    /**
     * This holds the token and email from the failed sign-in, so a later step can reuse them.
     */
    data class ProfileNotFound(val token: String, val email: String) : ThirdPartyAuthError()
    data class ServerError(val serverErrorType: ServerErrorType? = null) :
        ThirdPartyAuthError()
}
