/*
 * Shows the URL from the launching intent's "args" extra in a web view, under a toolbar whose
 * navigation button closes the screen. Pull-to-refresh, when allowed, reloads the page. When a
 * page finishes loading, the toolbar shows its title with the URL as subtitle, or just the URL if
 * there is no title, and the refresh spinner stops. Back presses step through the web view's
 * history before leaving.
 */
package com.cylara.identity.android.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import by.kirich1409.viewbindingdelegate.viewBinding

import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.ActivityIdentityWebPageBinding
import com.cylara.identity.android.integration.IdentityWebActivityArgs

internal class IdentityWebActivity : AppCompatActivity(R.layout.activity_identity_web_page) {

    private val binding by viewBinding(ActivityIdentityWebPageBinding::bind, R.id.root)
    /**
     * Read on first use in onCreate; a missing intent or extra throws, so the screen cannot start
     * without args.
     */
    private val args by lazy { getArgsFromIntent(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.IdentityTheme)
        super.onCreate(savedInstanceState)

        updateUI()
    }

    private fun updateUI() {
        supportActionBar?.hide()
        configureToolbar()
        configureWebView()
        configureSwipeRefresh()
    }

    private fun configureToolbar() {
        binding
            .toolbar
            .setNavigationOnClickListener { finish() }
    }

    private fun configureWebView() {
        with(binding) {
            webview.loadUrl(args.url)
            webview.setOnPageLoadedListener { url: String, title: String? ->
                toolbar.title = title ?: url
                // Yields the URL only when a title exists, so the URL never appears twice.
                toolbar.subtitle = title?.let { url }
                swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun configureSwipeRefresh() {
        with(binding) {
            swipeRefresh.isEnabled = args.allowPullToRefresh
            swipeRefresh.isRefreshing = false
            swipeRefresh.setOnRefreshListener { webview.reload() }
        }
    }

    override fun onBackPressed() = with(binding.webview) {
        if (canGoBack()) goBack() else super.onBackPressed()
    }

    companion object {
        private fun getArgsFromIntent(intent: Intent?): IdentityWebActivityArgs {
            requireNotNull(intent) { "Intent should not be null" }
            return intent.getParcelableExtra<IdentityWebActivityArgs>("args")
                ?: throw IllegalArgumentException("This bundle does not contains the required arguments")
        }
    }
}
