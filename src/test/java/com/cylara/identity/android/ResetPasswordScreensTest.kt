/*
 * Drives the password-reset screens end to end under Robolectric. A TestSdk stub answers the one
 * reset endpoint and records each request body. A login IdentityActivity moves to the reset screen
 * and submits an address. A second activity, opened from a reset link, then submits the new
 * password. The click helper idles the main looper after each click, so navigation lands before
 * the next assertion, and sdk.idleUntil waits for states that follow a stubbed reply. Both
 * activities share the recorded bodies, and the final checks index into them in request order.
 */
package com.cylara.identity.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.view.IdentityTextField
import com.cylara.identity.model.IdentityFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Reset the password as the user walks it: forgot password, the e-mail, then the link's new-password screen. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordScreensTest {
    /**
     * Filled in request order by the stub below. Index 0 is the e-mail request, 1 the link's code
     * exchange and 2 the new-password request, which is what the last assertion indexes into.
     */
    private val bodies = mutableListOf<String>()
    private val sdk = TestSdk(mapOf(
        "/api/2021-08/password/reset" to { _, body ->
            bodies += body
            // The reply is chosen by substring. A body with "password" gets a session and profile,
            // one with "code" gets a reset token, and anything else, such as the e-mail request,
            // gets an empty OK. "password" is tested first, so a body containing both words is
            // answered as the final step.
            when {
                "password" in body -> TestSdk.ok(""","session":{"tokenId":"tok-2"},${TestSdk.PROFILE}""")
                "code" in body -> TestSdk.ok(""","passwordreset":{"token":"reset-2"}""")
                else -> TestSdk.ok("")
            }
        },
    ))

    @After
    fun stop() = sdk.stop()

    /**
     * A view that wraps an inner R.id.button_loading child is clicked through that child, and any
     * other view is clicked directly. Idling the main looper afterwards runs posted work, such as
     * navigation, before the caller asserts.
     */
    private fun IdentityActivity.click(id: Int) {
        val view = findViewById<View>(id)
        (view as? ViewGroup)?.findViewById<View>(R.id.button_loading)?.performClick() ?: view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Destination id of the activity's nav host controller, or null while the graph has no current
     * destination.
     */
    private fun IdentityActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination?.id

    @Test
    fun forgotPasswordThenNewPasswordFromTheLink() {
        // Set before sdk.start(), so the flag is already in place when the first screen is built.
        sdk.flags["isNativePasswordResetScreenEnabled"] = "true"
        sdk.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // setup() takes the activity through create, start and resume, so the login screen is
        // showing when get() returns it.
        val login = Robolectric.buildActivity(IdentityActivity::class.java,
            IdentityContract().createIntent(context, IdentityArgs(flow = IdentityFlow.LOGIN))).setup().get()

        login.click(R.id.forgot_password_tv)
        assertEquals(R.id.resetPasswordFragment, login.destination())
        login.findViewById<IdentityTextField>(R.id.email_input).setText("ann@mail.example")
        login.click(R.id.button_continue)
        // Waits until the success views become visible after the stubbed reply.
        sdk.idleUntil { login.findViewById<View>(R.id.success_views).visibility == View.VISIBLE }
        // single() also proves that exactly one request was sent so far. The body is a query
        // filter on the address, with its inner quotes escaped.
        assertEquals("""{"input":{"queryFilter":"mail eq \"ann@mail.example\""}}""", bodies.single())

        // A new activity from a link intent, as if the e-mailed link were opened. Token t1 and
        // code c1 come from its query string.
        val link = Intent(context, IdentityActivity::class.java).setData(Uri.parse("https://id.example/reset-password?token=t1&code=c1"))
        val reset = Robolectric.buildActivity(IdentityActivity::class.java, link).setup().get()
        // The link alone routes to the new-password screen, without passing through login.
        assertEquals(R.id.createNewPasswordFragment, reset.destination())
        reset.findViewById<IdentityTextField>(R.id.password_input).setText("blue42horses")
        reset.click(R.id.button_continue)
        sdk.idleUntil { reset.destination() == R.id.successPasswordUpdateFragment }

        assertEquals(R.id.successPasswordUpdateFragment, reset.destination())
        // The quoted token t1 must be in the second body (the code exchange), and the chosen
        // password in the third.
        assertTrue(bodies[1].contains("\"t1\"") && bodies[2].contains("blue42horses"))
    }
}
