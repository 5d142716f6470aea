/*
 * Shows a login page in a WebView and closes once login completes. The page URL comes from the
 * starting Intent's extra. The first URL that starts loading with a token query parameter is
 * pushed into the shared tokenBucket subject, which PianoAuthOperations reads.
 */
package com.solroria.android.nbcauth.piano

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.solroria.android.nbcauth.R

import kotlinx.android.synthetic.main.activity_piano_login.*

import okhttp3.HttpUrl

class PianoLoginActivity : AppCompatActivity() {

    companion object {
        val PIANO_URL_DATA_KEY = "PIANO_URL_DATA_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_piano_login)
        // The starting Intent must carry this Uri extra, because a missing value fails here when
        // it is assigned to a non-null Uri.
        val uri: Uri = intent.getParcelableExtra(PIANO_URL_DATA_KEY)
        playmakerLoginWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Login is done once the loaded URL carries a "token" query parameter
                if (url != null && HttpUrl.parse(url)?.queryParameter("token") != null) {
                    // The whole URL is sent, not just the token. tokenBucket is a ReplaySubject,
                    // so a subscriber that arrives later still receives it.
                    PianoAuthOperations.tokenBucket.onNext(url)
                    finish()
                }
            }
        }
        // These settings are applied before loadUrl, so they are in effect for the first page.
        playmakerLoginWebView.settings.javaScriptEnabled = true
        playmakerLoginWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        playmakerLoginWebView.loadUrl(uri.toString())
    }
}
