/*
 * Runs the Apple account-creation path through the real screens. The Apple button opens a dialog
 * holding a WebView, and the test hands it a redirect carrying an id_token. The stubbed session
 * endpoint answers "profile not found" until a register call has been recorded. That 404 leads to
 * the registration confirmation screen. Ticking the checkbox enables submit, which registers and
 * then opens a session, ending on the register status screen. Both handlers append to one calls
 * list, whose full order the last assertion checks.
 */
package com.cylara.identity.android

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.view.IdentityCheckbox
import com.cylara.identity.model.IdentityFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

/** Create an account with Apple: no profile for the token, so the confirmation screen registers one. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyRegistrationScreenTest {
    /**
     * Appended to by both handlers in arrival order. The register handler also adds a
     * token=<length> entry when its request carries an id_token header.
     */
    private val calls = mutableListOf<String>()
    private val sdk = TestSdk(mapOf(
        "/api/2021-08/profile/apple/session" to { _, _ ->
            calls += "session"
            // The answer depends on earlier calls. Before any register it returns a 404 error
            // body, and after one it returns a session with a profile. So the first session call
            // fails and the second succeeds.
            if ("register" in calls) TestSdk.ok(""","session":{"tokenId":"tok-a"},${TestSdk.PROFILE}""")
            else """{"result":{"code":404,"message":"Not Found","description":"Profile not found"},"idm_tx_ref":"tx9"}"""
        },
        "/api/2021-08/profile/apple/register" to { exchange, _ ->
            calls += "register"
            // Records the id_token header's length when the header is present, so the assertion
            // can compare it with the built token. A missing header adds no entry, and the entry
            // always comes after "register".
            TestSdk.ok(",${TestSdk.PROFILE}").also { exchange.requestHeaders.getFirst("id_token")?.let { t -> calls += "token=${t.length}" } }
        },
    ))

    @After
    fun stop() = sdk.stop()

    @Test
    fun appleUserWithoutProfileConfirmsAndRegisters() {
        sdk.start()
        val activity = Robolectric.buildActivity(IdentityActivity::class.java, IdentityContract()
            .createIntent(ApplicationProvider.getApplicationContext<Context>(), IdentityArgs(flow = IdentityFlow.CREATE_ACCOUNT))).setup().get()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        // The Apple button's clickable part is its inner R.id.button_loading view.
        activity.findViewById<ViewGroup>(R.id.button_continue_apple).findViewById<View>(R.id.button_loading).performClick()
        // The sign-in page lives in the most recent dialog; the first child of its content view is
        // taken as the WebView.
        val webView = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // An unsigned token: a header and a payload carrying the e-mail, each Base64url-encoded
        // without padding, joined by dots, followed by a dummy signature.
        val token = listOf("""{"alg":"none"}""", """{"email":"ann@mail.example"}""")
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"
        // Passes the redirect, with the id_token in its query, straight to the client's
        // shouldOverrideUrlLoading, as if the page had navigated there.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, postToRedirectUri("https://r.example/?id_token=$token"))
        // The first session call gets the 404, so the flow moves to the confirmation screen
        // instead of signing in.
        sdk.idleUntil { navController.currentDestination?.id == R.id.registrationConfirmationFragment }
        assertEquals(R.id.registrationConfirmationFragment, navController.currentDestination?.id)

        activity.findViewById<IdentityCheckbox>(R.id.i_understand_checkbox).isChecked = true
        val submit = activity.findViewById<ViewGroup>(R.id.button_continue).findViewById<View>(R.id.button_loading)
        // Waits until submit is enabled after the checkbox is ticked.
        sdk.idleUntil { submit.isEnabled }
        submit.performClick()
        // Runs the click's posted main-thread work before waiting on the network-driven
        // navigation.
        shadowOf(Looper.getMainLooper()).idle()
        sdk.idleUntil { navController.currentDestination?.id == R.id.registerStatusFragment }

        assertEquals(R.id.registerStatusFragment, navController.currentDestination?.id)
        // Expected order: the failing session, the register, its token header, then the session
        // that now succeeds.
        assertEquals(listOf("session", "register", "token=${token.length}", "session"), calls)
    }
}
