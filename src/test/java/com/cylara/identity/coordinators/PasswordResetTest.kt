/*
 * Runs the reset flow at coordinator level with the same three-way stub as the screen test.
 * ResetPasswordCoordinator sends the e-mail request, and DeeplinkParser turns a reset link into a
 * token and a code. CreateNewPasswordCoordinator exchanges those for a reset token and then sets
 * the password. The bodies list keeps request order, so index 1 is the code exchange and index 2
 * the password request. The reset token reset-2 must reach the password request, and tok-2 must
 * end up stored.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.TestSdk
import com.cylara.identity.deeplink.Deeplink
import com.cylara.identity.deeplink.DeeplinkParser
import com.cylara.identity.requireIdentityKoin
import com.cylara.identity.state.State
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reset the password: the e-mail, then the link's token and code set a new password. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    private val bodies = mutableListOf<String>()
    private val sdk = TestSdk(mapOf(
        "/api/2021-08/password/reset" to { _, body ->
            bodies += body
            when {
                "password" in body -> TestSdk.ok(""","session":{"tokenId":"tok-2"},${TestSdk.PROFILE}""")
                "code" in body -> TestSdk.ok(""","passwordreset":{"token":"reset-2"}""")
                else -> TestSdk.ok("")
            }
        },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun resetEmailThenNewPassword() = runBlocking {
        sdk.start()
        val reset = ResetPasswordCoordinator()
        // setEmail must come first, since sendResetPasswordEmail takes no address of its own.
        reset.setEmail("ann@mail.example")
        reset.sendResetPasswordEmail()
        assertTrue(reset.state.value is State.Success)

        // The cast fails if the link does not parse as a CreateNewPassword deeplink.
        val link = DeeplinkParser.parse("https://id.example/reset-password?token=t1&code=c1") as Deeplink.CreateNewPassword
        val create = CreateNewPasswordCoordinator()
        // Between them, init and createNewPassword send the code exchange and then the password
        // request.
        create.init(link.token, link.code)
        create.createNewPassword("blue42horses")

        // The password reply carries the profile, whose _id is expected in the success state.
        assertEquals("u1", (create.state.value as State.Success).data._id)
        assertTrue(bodies[1].contains("\"t1\"") && bodies[2].contains("\"reset-2\""))
        assertEquals("tok-2", requireIdentityKoin().get<SharedSettingsHelper>().token)
    }
}
