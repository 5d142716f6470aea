package com.cylara.identity.android.webview

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView Client that reports each page that becomes visible, with its title,
 * to the registered listener.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
open class IdentityWebViewClient : WebViewClient() {
    internal var onPageLoaded: ((url: String, title: String?) -> Unit)? = null

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        if (view != null && url != null) {
            onPageLoaded?.invoke(url, view.title)
        }
    }
}
