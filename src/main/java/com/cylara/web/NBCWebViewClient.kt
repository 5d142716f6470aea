package com.cylara.web

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps an embedded web view on the page it was given: a link the user follows is handed to the
 * listener (which opens it in the app) instead of loading inside the embedded view. Redirects of
 * the page's own load still load in place.
 */
open class NBCWebViewClient(private val listener: Listener) : WebViewClient() {

    interface Listener {
        fun onLoadUrl(url: String)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request == null || request.isRedirect || !request.isForMainFrame) return false
        listener.onLoadUrl(request.url.toString())
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return false
        listener.onLoadUrl(url)
        return true
    }
}
