/*
 * Watches navigation inside the Apple sign-in web view. When a request heads to the configured
 * redirect URI, the client takes the id_token query parameter and passes it on, or reports an
 * error if it is absent. Once a token is present, it closes the view through the dismiss callback.
 * It also resizes the web view after each page load.
 */
package com.cylara.identity.android.auth.apple

import android.graphics.Rect
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.cylara.identity.config.AppleAuthenticationConfig

class AppleWebViewClient(
    private val activity: FragmentActivity,
    private val authConfig: AppleAuthenticationConfig,
    private val dismiss: () -> Unit,
    private val handleError: (String) -> Unit,
    private val requestForAccessToken: (String) -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        if (request.url.toString().startsWith(authConfig.redirectUri)) {
            handleUrl(request.url.toString())
            // Dismisses only when the token is present; on the error path, closing is left to
            // whoever supplied handleError.
            if (request.url.toString().contains("id_token=")) {
                dismiss.invoke()
            }
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Adjust the height to be 90% of the visible display frame
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        val params = view?.layoutParams
        // For example, a 2000 px visible frame makes the view 1800 px tall.
        params?.height = (rect.height() * 0.9f).toInt()
        view?.layoutParams = params
    }

    private fun handleUrl(url: String) {
        Uri.parse(url).getQueryParameter("id_token")?.let {
            requestForAccessToken.invoke(it)
        } ?: handleError.invoke("We couldn't get the id_token!")
    }

    companion object
}
