/*
 * Shows the Nielsen opt-out page from the event tracker in a WebView with JavaScript and zoom
 * enabled. Its WebViewClient watches navigations: a URL starting with "nielsen" is handed to the
 * tracker as the user's choice and closes the screen, while http and https pages load in place.
 * Back steps through the page history before leaving the screen.
 */
package com.cylara.analytics

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.cylara.R
import com.cylara.databinding.ActivityNielsenBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.applyStatusBarInsetMargin

class NielsenActivity : AppCompatActivity() {
    private lateinit var binding: ActivityNielsenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNielsenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.btn_back)
            setDisplayShowTitleEnabled(false)
        }

        binding.toolbar.applyStatusBarInsetMargin()

        val url = AppModule.eventTracker.getNielsenOptOutUrl()
        binding.webView.settings.javaScriptEnabled = true
        // Scale 1 together with overview mode and a wide viewport makes the page open zoomed out
        // to fit the screen width.
        binding.webView.setInitialScale(1)
        binding.webView.settings.setBuiltInZoomControls(true)
        binding.webView.settings.setSupportZoom(true)
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.webViewClient = NielsenWebviewClient()
        NBCLog.d("NielsenActivity", "loading url: $url")
        binding.webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private inner class NielsenWebviewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            NBCLog.d("NielsenActivity", "shouldOverrideUrlLoading: $url")
            // indexOf(...) == 0 is a prefix test, so only URLs that begin with "nielsen" take this
            // path.
            if (url.indexOf("nielsen") == 0) {
                AppModule.eventTracker.nielsenUserOptOut(url)
                finish()
                return false
            }
            // Covers https too, since it also starts with "http"; any other scheme still returns
            // true without loading, so it is ignored.
            if (url.indexOf("http") == 0) {
                view.loadUrl(url)
            }
            return true
        }
    }
}
