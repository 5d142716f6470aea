/*
 * Checks that LoginToAdobeProviderActivity loads the URL from its PROVIDER_LOGIN_URL extra into
 * its WebView. It should finish only when its WebViewClient sees a page start on the completion
 * link, returning RESULT_CODE_SUCCESS with that full URL, query included, in the same extra.
 */
package com.solroria.android.nbcauth.adobe

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.solroria.android.nbcauth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The TV-provider login screen loads the provider page and returns the redirect that ends sign-in. */
@RunWith(RobolectricTestRunner::class)
class LoginToAdobeProviderActivityTest {

    @Test
    fun providerPageLoadsAndTheSignInRedirectIsReturned() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LoginToAdobeProviderActivity::class.java)
            .putExtra(LoginToAdobeProviderActivity.PROVIDER_LOGIN_URL, "http://127.0.0.1:9/provider/login")
        val activity = Robolectric.buildActivity(LoginToAdobeProviderActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadowWebView = shadowOf(webView)
        assertEquals("http://127.0.0.1:9/provider/login", shadowWebView.lastLoadedUrl)

        // A page start on any other provider page must leave the activity open; only the
        // completion link ends it.
        shadowWebView.webViewClient.onPageStarted(webView, "http://127.0.0.1:9/provider/step2", null)
        assertFalse(activity.isFinishing)

        shadowWebView.webViewClient.onPageStarted(webView, "https://smart.link/done?code=abc", null)
        assertTrue(activity.isFinishing)
        assertEquals(LoginToAdobeProviderActivity.RESULT_CODE_SUCCESS, shadowOf(activity).resultCode)
        assertEquals("https://smart.link/done?code=abc",
            shadowOf(activity).resultIntent.getStringExtra(LoginToAdobeProviderActivity.PROVIDER_LOGIN_URL))
    }
}
