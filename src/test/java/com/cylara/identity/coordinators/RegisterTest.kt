/*
 * Checks e-mail and Google registration through LoginViewCoordinator against stubbed endpoints,
 * each of which logs a short entry into calls. The e-mail check says invalid for a body containing
 * "bad@" and valid otherwise. The register stubs return a profile, and the session stubs return
 * tokens. Assertions compare entries by their first word or by the text before ";", so they check
 * the order and kind of requests plus chosen fields of the register body.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.TestSdk
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.network.ServerErrorType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Create an account with e-mail: the remote e-mail check first, then register and sign in. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Each entry starts with a one-word kind (check, register, session, type), followed by details
     * that the assertions cut off.
     */
    private val calls = mutableListOf<String>()
    private val sdk = TestSdk(mapOf(
        "/sdk/api/emailvalidation/" to { _, body ->
            calls += "check $body"
            // Any body containing "bad@" is answered invalid with the address echoed back; every
            // other body gets valid.
            if ("bad@" in body) """{"status":"invalid","address":"bad@mail.example"}""" else """{"status":"valid"}"""
        },
        "/api/2020-10/profile/email/register" to { _, body -> calls += "register $body"; TestSdk.ok(",${TestSdk.PROFILE}") },
        "/api/2020-10/profile/email/session" to { _, _ -> calls += "session"; TestSdk.ok(""","session":{"tokenId":"tok-1"},${TestSdk.PROFILE}""") },
        "/api/2021-08/profile/google/register" to { exchange, _ -> calls += "type ${exchange.requestHeaders.getFirst("Content-Type")}"; TestSdk.ok(",${TestSdk.PROFILE}") },
        "/api/2021-08/profile/google/session" to { _, _ -> TestSdk.ok(""","session":{"tokenId":"tok-g"},${TestSdk.PROFILE}""") },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun invalidAddressIsStoppedAndAValidOneRegisters() = runBlocking {
        sdk.start()
        val coordinator = LoginViewCoordinator()

        coordinator.remoteEmailCheck("bad@mail.example")
        val error = coordinator.uiState.value as LoginUiState.Error
        // The status string from the check reply is carried inside the error type.
        assertEquals("invalid", (error.errorType as ServerErrorType.InvalidEmail).zeroBounceStatus)

        coordinator.remoteEmailCheck("ann@mail.example")
        // firstName must arrive as givenName and the e-mail as userName, as checked below.
        coordinator.register(AuthenticationEventParams(), "ann@mail.example", "blue42horses", firstName = "Ann")

        assertTrue(coordinator.uiState.value.loginState is LoginState.LoggedIn)
        // The address checked once is not checked again before registering (the answers are cached).
        assertEquals(listOf("check", "check", "register", "session"), calls.map { it.substringBefore(" ") })
        // calls[2] is also the failure message, so a failing check prints the whole register body.
        assertTrue(calls[2], "\"givenName\":\"Ann\"" in calls[2] && "\"userName\":\"ann@mail.example\"" in calls[2])
    }

    @Test
    fun googleRegistrationSendsItsProfileAsJson() = runBlocking {
        sdk.start()
        // The optional profile values are null; the stub records only the register request's
        // Content-Type.
        LoginViewCoordinator().registerGoogle(AuthenticationEventParams(), "g-token", "Ann", null, null, null, null, vppaOptIn = false)

        // substringBefore(";") drops any parameter, so "application/json; charset=UTF-8" matches
        // too.
        assertEquals(listOf("type application/json"), calls.map { it.substringBefore(";") })
    }
}
