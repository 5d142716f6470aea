/*
 * Checks that AndroidEventLogger, passed to TestSdk.start, moves the mParticle user as
 * LoginViewCoordinator signs in and out. It also checks that the coordinator still completes when
 * mParticle has no instance. The first test starts mParticle itself and compares user ids before
 * sign-in, after sign-in and after sign-out. The second test reaches the static instance field by
 * reflection, clears it, and restores it in finally.
 */
package com.cylara.identity.android.analytics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Identity sync: the SDK's Android event logger moves the analytics user with each sign-in and sign-out. */
@RunWith(RobolectricTestRunner::class)
class IdentitySyncTest {
    /**
     * Only the e-mail session endpoint is stubbed, and it always returns token tok-1 with the
     * shared test profile.
     */
    private val sdk = TestSdk(mapOf(
        "/api/2020-10/profile/email/session" to { _, _ -> TestSdk.ok(""","session":{"tokenId":"tok-1"},${TestSdk.PROFILE}""") },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun signInAndOutSwitchTheAnalyticsUser() = runBlocking {
        // Started with dummy credentials. The current user right after start is the anonymous one,
        // whose id is kept for comparison.
        MParticle.start(MParticleOptions.builder(ApplicationProvider.getApplicationContext<Context>()).credentials("k", "s").build())
        sdk.start(AndroidEventLogger())
        val identity = MParticle.getInstance().Identity()
        val anonymous = identity.currentUser.id
        val coordinator = LoginViewCoordinator()

        coordinator.login("ann@mail.example", "blue42horses", AuthenticationEventParams(), vppaOptIn = false)
        val signedIn = identity.currentUser
        assertNotEquals(anonymous, signedIn.id)
        // The first-name attribute is expected to be the string "None", the value used for a
        // profile field that is not set.
        assertEquals("None", signedIn.userAttributes["User First Name"])

        coordinator.softLogout(SignOutEventParams(null, null, null, null))
        // Sign-out must leave a current user different from the signed-in one.
        assertNotEquals(signedIn.id, identity.currentUser.id)
    }

    @Test
    fun signInAndOutFinishWhenAnalyticsIsNotStarted() = runBlocking {
        // No analytics instance: one an earlier test started is set aside, and put back after.
        val instance = MParticle::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // The instance present before the test, which is null if none was started, is kept for
        // restoring.
        val started = instance.get(null)
        instance.set(null, null)
        try {
            sdk.start(AndroidEventLogger())
            val coordinator = LoginViewCoordinator()

            // The timeout turns a hang, while the analytics instance is missing, into a failure
            // instead of a stuck run.
            withTimeout(5_000) { coordinator.login("ann@mail.example", "blue42horses", AuthenticationEventParams(), vppaOptIn = false) }
            assertTrue(coordinator.uiState.value.loginState is LoginState.LoggedIn)

            withTimeout(5_000) { coordinator.softLogout(SignOutEventParams(null, null, null, null)) }
            assertEquals(LoginState.NeedsLogin, coordinator.uiState.value.loginState)
        } finally {
            // Restored even when an assertion fails, so later tests see the instance that was
            // there before.
            instance.set(null, started)
        }
    }
}
