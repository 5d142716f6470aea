/*
 * Covers sign-in with a third-party provider. For Apple, a test clicks the button and finds the
 * web view in the latest dialog. It then replays the page's final POST to the redirect URI into
 * the web view's client and checks that the id_token reaches the local server. For Google, a test
 * calls the login view model directly and reads its coordinator's state. The Apple session handler
 * records each id_token header it receives, and the Google handler answers with a 404 result.
 * postToRedirectUri builds the request these tests pass to the client.
 */
package com.cylara.identity.android

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.cylara.identity.TestSdk
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.integration.IdentityResult
import com.cylara.identity.coordinators.ThirdPartyAuthError
import com.cylara.identity.model.IdentityFlow
import com.cylara.identity.requireIdentityKoin
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.LoginViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

/** Continue with Apple, Google or Facebook: the provider's token opens an IDM session. */
@RunWith(RobolectricTestRunner::class)
class ContinueWithProviderTest {
    /**
     * id_token headers received by the Apple session handler, in the order they arrive.
     */
    private val tokens = mutableListOf<String>()
    private val sdk = TestSdk(mapOf(
        "/api/2021-08/profile/apple/session" to { exchange, _ ->
            tokens += exchange.requestHeaders.getFirst("id_token")
            TestSdk.ok(""","session":{"tokenId":"tok-a"},${TestSdk.PROFILE}""")
        },
        "/api/2021-08/profile/google/session" to { _, _ ->
            """{"result":{"code":404,"message":"Not Found","description":"Profile not found"},"idm_tx_ref":"tx9"}"""
        },
    ))

    @After
    fun stop() = sdk.stop()

    /**
     * Builds a JWT-shaped string with no real signature. The header and the payload are each
     * URL-safe Base64 without padding, joined by dots, and a literal sig is appended as the third
     * part.
     */
    private fun jwt(payload: String) = listOf("""{"alg":"none"}""", payload)
        .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) } + ".sig"

    @Test
    fun appleSignInPageHandsItsTokenToTheServerAndTheScreenCloses() {
        sdk.start()
        val contract = IdentityContract()
        val intent = contract.createIntent(ApplicationProvider.getApplicationContext<Context>(), IdentityArgs(flow = IdentityFlow.LOGIN))
        val activity = Robolectric.buildActivity(IdentityActivity::class.java, intent).setup().get()

        activity.findViewById<ViewGroup>(R.id.button_continue_apple).findViewById<android.view.View>(R.id.button_loading).performClick()
        // The web view is the first child of the dialog's content view.
        val webView = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
        // The sign-in page comes from the configured host, not a fixed one.
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // The page's host is the local server, taken from the configured authorize URL, and its
        // client_id is the configured Apple client id.
        assertEquals("127.0.0.1" to "aid", page.host to page.getQueryParameter("client_id"))

        // The page ends by posting to the redirect URI with the id_token, which the client intercepts.
        val token = jwt("""{"email":"ann@mail.example"}""")
        val redirect = postToRedirectUri("https://r.example/?code=c&id_token=$token")
        // Returning true means the client handles the URL itself instead of letting the web view
        // load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        sdk.idleUntil { activity.isFinishing }

        // Exactly one token reached the server, and it is the one from the redirect.
        assertEquals(listOf(token), tokens)
        // RESULT_OK is passed as the result code, together with the intent the activity set.
        assertEquals(IdentityResult.Authenticated, contract.parseResult(Activity.RESULT_OK, shadowOf(activity).resultIntent))
    }

    @Test
    fun appleSignInPageClosesWhenTheUserCancelsIt() {
        sdk.start()
        val intent = IdentityContract().createIntent(ApplicationProvider.getApplicationContext<Context>(), IdentityArgs(flow = IdentityFlow.LOGIN))
        val activity = Robolectric.buildActivity(IdentityActivity::class.java, intent).setup().get()

        activity.findViewById<ViewGroup>(R.id.button_continue_apple).findViewById<android.view.View>(R.id.button_loading).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val webView = (dialog.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
        // A cancelled page posts to the redirect URI with an error and no id_token.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, postToRedirectUri("https://r.example/?error=user_cancelled_authorize"))

        assertFalse(dialog.isShowing)
    }

    @Test
    fun unknownGoogleUserIsAskedToRegisterWithTheToken() {
        sdk.start()
        // Takes the view model from the SDK's Koin, with no screen involved.
        val viewModel = requireIdentityKoin().get<LoginViewModel>()

        viewModel.continueWithGoogle("g-token", "ann@mail.example")
        val state = viewModel.thirdPartyAuthCoordinator.googleState
        // Waits for the state to turn into Error, which the 404 answer is expected to cause.
        sdk.idleUntil { state.value is State.Error }

        // The error carries the Google token and the e-mail, so that registration can continue
        // with them.
        assertEquals(ThirdPartyAuthError.ProfileNotFound("g-token", "ann@mail.example"), (state.value as State.Error).error)
    }
}

/** The sign-in page's last step: a POST of the main frame to the redirect URI [url]. */
internal fun postToRedirectUri(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    // A main-frame POST, which is how the sign-in page's own final navigation looks to the client.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "POST"
    // No request headers are needed by the client's handling.
    override fun getRequestHeaders() = emptyMap<String, String>()
}
