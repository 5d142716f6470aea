/*
 * Checks serverErrorTypeFromDescription against sample server descriptions, and checks that
 * reading the result of a ServerError throws ResponseException.
 */
package com.cylara.identity.network

import org.junit.Assert.assertEquals
import org.junit.Test

class ServerErrorTypeTest {

    @Test
    fun descriptionsMapToErrorTypes() {
        // This text also starts with "Authentication Failed", yet it must map to the lock warning,
        // not to plain failure.
        assertEquals(
            ServerErrorType.AuthenticationFailedLockWarning,
            serverErrorTypeFromDescription("Authentication Failed Warning: 1 attempt left"),
        )
        assertEquals(ServerErrorType.AuthenticationFailed, serverErrorTypeFromDescription("Authentication Failed"))
        assertEquals(
            ServerErrorType.UserExists,
            serverErrorTypeFromDescription("Registration failed because attributes for account creation already exist"),
        )
        // Text matching no known description falls back to Other.
        assertEquals(ServerErrorType.Other, serverErrorTypeFromDescription("Service unavailable"))
    }

    @Test(expected = ResponseException::class)
    fun errorResponseThrowsOnRead() {
        ServerError(ServerErrorType.ProfileNotFound, "tx", 404, "Not Found", "Profile not found").getResultOrThrow()
    }
}
