/*
 * Signs in and out through LoginViewCoordinator against a TestSdk stub of the e-mail session
 * endpoint. It checks the stored session through the SharedSettingsHelper from the SDK's Koin
 * container. The stub's token tok-1 must be stored on sign-in and cleared on sign-out.
 * sdk.loggedIn is expected to hold the user id from sign-in, then null from sign-out.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.TestSdk
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.requireIdentityKoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign in with e-mail and password and sign out from the screens' coordinator. */
@RunWith(RobolectricTestRunner::class)
class EmailSignInTest {
    private val sdk = TestSdk(mapOf(
        "/api/2020-10/profile/email/session" to { _, _ -> TestSdk.ok(""","session":{"tokenId":"tok-1"},${TestSdk.PROFILE}""") },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun signInThenSignOut() = runBlocking {
        sdk.start()
        val coordinator = LoginViewCoordinator()
        // Read back after each step to see the stored token and the signed-in flag.
        val settings = requireIdentityKoin().get<SharedSettingsHelper>()

        coordinator.login("ann@mail.example", "blue42horses", AuthenticationEventParams(), vppaOptIn = false)

        // Only the state's type is checked, not its contents.
        assertTrue(coordinator.uiState.value is LoginUiState.Success)
        assertEquals("tok-1", settings.token)
        assertTrue(settings.isAuthenticated)

        coordinator.softLogout(SignOutEventParams(null, null, null, null))

        assertNull(settings.token)
        assertFalse(settings.isAuthenticated)
        // One entry per identity change: the profile id at sign-in, then null at sign-out.
        assertEquals(listOf("u1", null), sdk.loggedIn)
    }
}
