/*
 * Checks how NBCWebViewClient.shouldOverrideUrlLoading decides where a request goes, using fake
 * WebResourceRequests and a null WebView. A main-frame request made by a gesture is passed to the
 * Listener and consumed. A redirect or subframe request returns false, so it loads in place and
 * never reaches the listener. The `opened` list records each URL the listener receives.
 */
package com.cylara.web

import android.net.Uri
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A link followed inside a front's web module opens through the app, not inside the module. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NBCWebViewClientTest {

    private val opened = mutableListOf<String>()
    private val client = NBCWebViewClient(object : NBCWebViewClient.Listener {
        override fun onLoadUrl(url: String) {
            opened += url
        }
    })

    /**
     * hasGesture is the inverse of redirect, so the default request looks like a user tap on a
     * main-frame link.
     */
    private fun request(url: String, redirect: Boolean = false, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = redirect
        override fun hasGesture() = !redirect
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun linkTapIsHandedToTheApp() {
        assertTrue(client.shouldOverrideUrlLoading(null, request("https://www.news.example/item/42")))
        assertEquals(listOf("https://www.news.example/item/42"), opened)
    }

    @Test
    fun redirectsAndSubframesLoadInPlace() {
        assertFalse(client.shouldOverrideUrlLoading(null, request("https://widget.example/next", redirect = true)))
        assertFalse(client.shouldOverrideUrlLoading(null, request("https://ads.example/frame", mainFrame = false)))
        // Neither the redirect nor the subframe call added anything to the list.
        assertTrue(opened.isEmpty())
    }
}
