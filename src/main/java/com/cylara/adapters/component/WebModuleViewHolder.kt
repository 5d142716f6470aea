/*
 * Binds a web module to a recycled list item. bind stores the item view and configures its
 * WebView. If the module has a url, bind posts a load that shows a progress header in place of the
 * WebView; with no url the whole item is hidden. The custom client swaps the header and WebView as
 * pages start and finish, and hides the item when a main-frame request fails. resume, pause and
 * destroy act on the WebView looked up from the last bound view, so they do nothing before bind.
 */
package com.cylara.adapters.component

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import com.cylara.R
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.WebModule
import com.cylara.web.NBCWebViewClient

/**
 * The item id is the module's hashCode, so two modules with equal hashes share an id.
 */
class WebModuleViewHolder(private val webModule: WebModule, private val listener: NBCWebViewClient.Listener): ComponentItem(
    webModule.hashCode().toLong(),
    0L,
    R.layout.cover_webwidget
), ComponentBinding,
    LifeCycleComponent {

    private var itemView: View? = null

    /**
     * Looked up again on every access; it is null until bind has stored itemView.
     */
    private val webView
        get() = itemView?.findViewById<WebView>(R.id.web_view)

    override fun bind(view: View) {
        itemView = view
        val webView = view.findViewById<WebView>(R.id.web_view)
        setupWebClient(webView)
        if(webModule.url != null) {
            view.visibility = View.VISIBLE
            // The load runs later on the view's message queue, and in that runnable the WebView is
            // hidden behind the progress header until onPageFinished.
            this.webView?.post {
                this.webView?.loadUrl(webModule.url)
                this.webView?.visibility = View.GONE
                itemView?.findViewById<View>(R.id.progress_header)?.visibility = View.VISIBLE
            }
        } else {
            view.visibility = View.GONE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebClient(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView.webViewClient = object : NBCWebViewClient(listener) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Hidden on every page start, including redirects, so a half-drawn page is never
                // shown.
                webView.visibility = View.GONE
                itemView?.findViewById<View>(R.id.progress_header)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Reads through itemView instead of the captured webView, so nothing changes if no
                // view was bound.
                itemView?.let {
                    it.findViewById<View>(R.id.progress_header).visibility = View.GONE
                    it.findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                NBCLog.d("WebWidget","ERROR: Error=$error")
                // Only main-frame failures hide the item; a failing image or script leaves the
                // page visible.
                if(request?.isForMainFrame == true)
                    itemView?.visibility = View.GONE
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                NBCLog.d("WebWidget","ERROR: Status code=${errorResponse?.statusCode} Reason=${errorResponse?.reasonPhrase}")
                if(request?.isForMainFrame == true)
                    itemView?.visibility = View.GONE
            }

            @Suppress("OverridingDeprecatedMember")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                NBCLog.d("WebWidget","ERROR: $errorCode")
            }
        }
    }

    override fun resume() {
        super.resume()
        webView?.apply {
            onResume()
            // resumeTimers acts on every WebView in the process, not just this one.
            resumeTimers()
        }
    }

    override fun pause() {
        super.pause()
        webView?.onPause()
    }

    override fun destroy() {
        super.destroy()
        webView?.destroy()
    }
}

/** The fronts build web modules under this name. */
typealias WebHolder = WebModuleViewHolder
