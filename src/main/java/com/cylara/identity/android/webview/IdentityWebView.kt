/*
 * A WebView that, on each loadUrl call, first wipes cookies, SSL preferences, form data, history
 * and cache, then sets a cookie holding the profile auth token for the target host, and only then
 * loads. Construction installs the shared client, enables JavaScript and storage and deletes
 * stored web data. Both loadUrl overrides go through setSiteCookies, which chains onto
 * clearWebviewData, so the actual load runs later in a callback. Listeners from
 * setOnPageLoadedListener are kept on that client.
 */
package com.cylara.identity.android.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import com.cylara.identity.service.ProfileDataSource

/**
 * WebView wrapper that adds session tokens to all requests
 */
@Suppress("unused")
open class IdentityWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    /** Define the style used by the view. Defaults to `android.R.attr.webViewStyle` */
    defStyle: Int = android.R.attr.webViewStyle,
) : WebView(context, attrs, defStyle) {
    private val cookieManager: CookieManager by lazy { CookieManager.getInstance() }
    private val webStorage: WebStorage by lazy { WebStorage.getInstance() }
    private val identityDataSource: ProfileDataSource by lazy { ProfileDataSource() }
    private val identityClient: IdentityWebViewClient by lazy { IdentityWebViewClient() }

    init {
        configureWebView()
    }

    fun setOnPageLoadedListener(listener: (url: String, title: String?) -> Unit) {
        identityClient.onPageLoaded = listener
    }

    override fun loadUrl(url: String) = setSiteCookies(url) { super.loadUrl(url) }

    override fun loadUrl(
        url: String,
        additionalHttpHeaders: MutableMap<String, String>
    ) = setSiteCookies(url) { super.loadUrl(url, additionalHttpHeaders) }

    private fun configureWebView() {
        // Use newly created client
        webViewClient = identityClient
        settings.apply {
            domStorageEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
            javaScriptEnabled = true
        }

        webStorage.deleteAllData()
    }

    private fun clearWebviewData(callback: () -> Unit) {
        // The wipe and the caller's load both run inside the removal callback, so the token cookie
        // is written only after the old cookies are gone.
        cookieManager.removeAllCookies {
            cookieManager.flush()
            clearSslPreferences()
            clearFormData()
            clearHistory()
            clearCache(true)
            callback()
        }
    }

    private fun setSiteCookies(url: String, callback: () -> Unit) = clearWebviewData {
        val uri = Uri.parse(url)
        val host = uri.host ?: "localhost"
        val urlScheme = uri.scheme ?: "https"
        val authToken = identityDataSource.authToken
        cookieManager.setCookie("${urlScheme}://${host}", "park-fr=${authToken};Domain=${host}")
        cookieManager.flush()
        callback()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopLoading()
    }
}
