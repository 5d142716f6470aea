/*
 * Shows a provider login page in a WebView and hands back the first URL that contains a fixed
 * redirect marker. The caller passes the page address in the PROVIDER_LOGIN_URL extra, and the
 * captured URL goes back under the same key. If the marker is never reached, this screen sets no
 * result.
 */
package com.solroria.android.nbcauth.adobe

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.solroria.android.nbcauth.R


internal class LoginToAdobeProviderActivity : AppCompatActivity() {

    companion object {
        const val PROVIDER_LOGIN_URL = "PROVIDER_LOGIN_URL"
        /**
         * The caller handles only this code, so a back-press cancel is ignored there.
         */
        const val RESULT_CODE_SUCCESS = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_to_adobe_provider)
        val providerUrl = intent.getStringExtra(PROVIDER_LOGIN_URL)
        val webView: WebView = findViewById(R.id.webView)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The check runs when a page load starts, so the redirect is caught before its
                // page renders. A null URL never matches.
                if (url?.contains("https://smart.link") == true) {
                    val data = Intent()
                    data.putExtra(PROVIDER_LOGIN_URL, url)
                    setResult(RESULT_CODE_SUCCESS, data)
                    finish()
                }
            }

        }
        // JavaScript and automatic popups are on because the provider page is run as-is inside
        // this view.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.loadUrl(providerUrl ?: "")

    }
}
