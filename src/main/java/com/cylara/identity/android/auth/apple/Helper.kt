/*
 * Shows Apple sign-in in a dialog that holds a web view. The web view is wired to an
 * AppleWebViewClient whose callbacks close the dialog, log failures and decode the returned ID
 * token. The caller's onComplete receives the raw token and the email decoded from it, which may
 * be null.
 */
package com.cylara.identity.android.auth.apple

import android.annotation.SuppressLint
import android.app.Dialog
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.cylara.identity.config.AppleAuthenticationConfig
import com.cylara.identity.jwt.JWTDecoder

@SuppressLint("SetJavaScriptEnabled")
fun setupAppleWebViewDialog(
    authConfig: AppleAuthenticationConfig,
    fragment: Fragment,
    onComplete: (String, String?) -> Unit
) {
    val dialog = Dialog(fragment.requireContext())
    val webView = WebView(fragment.requireContext())
    val appleURL = AppleConstants.buildAppleURL(authConfig)

    webView.apply {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // The dismiss and error callbacks both close the same dialog, so a redirect without a
        // token still ends the flow.
        webViewClient = AppleWebViewClient(
            fragment.requireActivity(),
            authConfig,
            {
                dialog.dismiss()
            },
            { errorMessage ->
                Log.e("AppleWebViewDialog", "Error getting Apple token: $errorMessage")
                dialog.dismiss()
            },
            { final ->
                val jwtDecoded = JWTDecoder.decode(final)
                Log.d("AppleWebViewDialog", "jwtDecoded: $jwtDecoded")
                onComplete.invoke(final, jwtDecoded.email)
            }
        )
        settings.javaScriptEnabled = true
        loadUrl(appleURL)
    }
    dialog.setContentView(webView)
    dialog.show()
}
