/*
 * Walks the create-account flow against TestSdk's local server. Each handler appends its step name
 * to calls, so the tests can assert the exact order of server calls. The e-mail check answers
 * invalid for any request body containing bad@ and valid otherwise. Registration returns the base
 * profile, and the session call signs the user in. Each test starts the SDK itself, and the After
 * method stops the server and closes the SDK's Koin.
 */
package com.cylara.identity.android

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.integration.IdentityResult
import com.cylara.identity.android.view.IdentityCheckbox
import com.cylara.identity.android.view.IdentityTextField
import com.cylara.identity.model.IdentityFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Create an account as the user walks it: the e-mail check refuses a bad address, a good one registers and is reported signed in. */
@RunWith(RobolectricTestRunner::class)
class CreateAccountScreenTest {
    /**
     * Step names recorded in the order the handlers run.
     */
    private val calls = mutableListOf<String>()
    private val sdk = TestSdk(mapOf(
        "/sdk/api/emailvalidation/" to { _, body ->
            calls += "check"
            // Any body containing bad@ is answered as invalid, and every other body as valid.
            if ("bad@" in body) """{"status":"invalid"}""" else """{"status":"valid"}"""
        },
        "/api/2020-10/profile/email/register" to { _, _ -> calls += "register"; TestSdk.ok(",${TestSdk.PROFILE}") },
        "/api/2020-10/profile/email/session" to { _, _ -> calls += "session"; TestSdk.ok(""","session":{"tokenId":"tok-1"},${TestSdk.PROFILE}""") },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun badAddressIsRefusedThenAGoodOneRegisters() {
        sdk.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(IdentityActivity::class.java,
            IdentityContract().createIntent(context, IdentityArgs(flow = IdentityFlow.CREATE_ACCOUNT))).setup().get()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val email = activity.findViewById<IdentityTextField>(R.id.email_input)
        val create = activity.findViewById<ViewGroup>(R.id.button_create_account).findViewById<View>(R.id.button_loading)

        email.setText("bad@mail.example")
        activity.findViewById<IdentityTextField>(R.id.password_input).setText("blue42horses")
        activity.findViewById<IdentityCheckbox>(R.id.i_understand_checkbox).isChecked = true
        // Idles so the text and checkbox changes reach the screen before the click.
        shadowOf(Looper.getMainLooper()).idle()
        create.performClick()
        val refused = context.getString(R.string.identity_error_invalid_email)
        // Waits until the e-mail field shows the invalid-email message.
        sdk.idleUntil { email.isErrorShown(refused) }
        // Only the check ran, so nothing was registered for the refused address.
        assertEquals(listOf("check"), calls)

        email.setText("ann@mail.example")
        create.performClick()
        sdk.idleUntil { navController.currentDestination?.id == R.id.registerStatusFragment }

        assertEquals(R.id.registerStatusFragment, navController.currentDestination?.id)
        // Two checks, then register, then session: registering is followed by signing in.
        assertEquals(listOf("check", "check", "register", "session"), calls)
        // Leaving the success screen tells the caller the new account is signed in.
        activity.findViewById<View>(R.id.explore_button).performClick()
        assertEquals(IdentityResult.Authenticated, IdentityContract().parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent))
    }

    @Test
    fun registerOnTheEmailScreen() {
        sdk.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(IdentityActivity::class.java,
            IdentityContract().createIntent(context, IdentityArgs(flow = IdentityFlow.CREATE_ACCOUNT))).setup().get()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        // Opens the e-mail form from the start of the create-account flow.
        activity.findViewById<View>(R.id.create_profile_with_email).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.createAccountWithEmailFragment, navController.currentDestination?.id)
        activity.findViewById<IdentityTextField>(R.id.email_input).setText("ann@mail.example")
        activity.findViewById<IdentityTextField>(R.id.password_input).setText("blue42horses")
        activity.findViewById<IdentityCheckbox>(R.id.i_understand_checkbox).isChecked = true
        val submit = activity.findViewById<ViewGroup>(R.id.button_create_account).findViewById<View>(R.id.button_loading)
        // The button is expected to become enabled once the form is filled in, and the click waits
        // for that.
        sdk.idleUntil { submit.isEnabled }
        submit.performClick()
        sdk.idleUntil { navController.currentDestination?.id == R.id.registerStatusFragment }

        assertEquals(R.id.registerStatusFragment, navController.currentDestination?.id)
        // One check, then register, then session.
        assertEquals(listOf("check", "register", "session"), calls)
    }
}
