/*
 * Runs AdobeAuthOperations end to end against a local HttpServer that answers every path the
 * device config names and logs each request as method plus path. The user starts signed out, so
 * the flow should open SelectAdobeProviderActivity. The test builds that activity, clicks its one
 * provider, builds the LoginToAdobeProviderActivity it launches, and opens the login page, which
 * signs the user in on the server. It then fires the completion page start and hands the login
 * result back to the list screen, after which the token observable should emit the media token and
 * the channel resource.
 */
package com.solroria.android.nbcauth.adobe

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.solroria.android.nbcauth.R
import com.solroria.android.nbcauth.model.TokenAndResource
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A token for a channel from AdobeAuthOperations when nobody is signed in: the provider list
 * screen opens with the providers of the TV-provider service (a stand-in), the user picks one and
 * signs in on its login screen, and the channel is then authorized and its short media token returned.
 */
@RunWith(RobolectricTestRunner::class)
class AdobeAuthOperationsTest {
    /**
     * Null until /provider/login is requested. /checkauthn, /tokens/authn and /authorize switch
     * their answers on it, so one server serves both the signed-out and the signed-in user.
     */
    private var signedInWith: String? = null
    /**
     * Synchronized because the server's handler threads append while the test thread reads it for
     * failure messages and the final containsAll check.
     */
    private val requests = java.util.Collections.synchronizedList(mutableListOf<String>())
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Each context logs the request, then lets body map the full request URI to a status and
        // text. For 302 the text becomes the Location header and no body is sent (length -1);
        // otherwise the text is written with its exact byte length.
        fun answer(path: String, body: (String) -> Pair<Int, String>) = createContext(path) { exchange ->
            requests += exchange.requestMethod + " " + exchange.requestURI.path
            val (status, text) = body(exchange.requestURI.toString())
            val bytes = text.toByteArray()
            if (status == 302) exchange.responseHeaders.add("Location", text)
            exchange.sendResponseHeaders(status, if (status == 302) -1 else bytes.size.toLong())
            if (status != 302) exchange.responseBody.use { it.write(bytes) } else exchange.close()
        }
        answer("/device-config") { 200 to config() }
        answer("/config/quatelin") { 200 to "<requestor><mvpds><mvpd><id>prov1</id><displayName>Provider One</displayName><logoUrl>l</logoUrl></mvpd></mvpds></requestor>" }
        answer("/logos.json") { 200 to """[{"MVPD NAME":"Provider One","ADOBE PASS MVPD ID":"prov1","Picker - Android Phones 156x90":"big.png"}]""" }
        answer("/checkauthn") { (if (signedInWith != null) 200 else 403) to "" }
        answer("/metadata") { 404 to "" }
        answer("/tokens/authn") { signedInWith?.let { 200 to """{"mvpd":"$it","requestor":"quatelin","expires":"1"}""" } ?: (404 to "") }
        answer("/reggie/") { 200 to """{"code":"RC1"}""" }
        // The redirect copies the incoming query string onto the provider page URL, so the mso_id
        // in the request reaches /provider/login.
        answer("/api/v1/authenticate") { uri -> 302 to "$base/provider/login?" + uri.substringAfter("?") }
        // The provider's sign-in page: opening it signs the user in with that provider.
        answer("/provider/login") { uri -> signedInWith = Regex("mso_id=([^&]+)").find(uri)!!.groupValues[1]; 200 to "signed in" }
        // Echoes everything after channel= into an RSS title, which lets the final assertion see
        // that news-live reached tokenization.
        answer("/resource") { uri -> 200 to "<rss><channel><title>${uri.substringAfter("channel=")}</title></channel></rss>" }
        answer("/authorize") { (if (signedInWith != null) 200 else 403) to "{}" }
        answer("/tokens/authz") { 200 to """{"resource":"r","mvpd":"$signedInWith","requestor":"quatelin","expires":"2"}""" }
        answer("/api/v1/tokens/media") { 200 to """{"resource":"r","requestor":"quatelin","expires":"3","serializedToken":"smt-123"}""" }
        start()
    }
    /**
     * A getter, so it reads the port the server was bound to when it was created with port 0.
     */
    private val base: String get() = "http://127.0.0.1:${server.address.port}"

    /**
     * baseUrl sends every relative path back to this server. The /reggie/ context matches by
     * prefix, so whatever reggieCodePath expands to beneath it is answered.
     */
    private fun config() = """{"piano": {}, "adobePass": {"baseUrl":"$base","mvpdListPath":"/config","logosUrl":"$base/logos.json",
        "checkAuthenticationPath":"/checkauthn","getUserMetadataPath":"/metadata","authnTokenPath":"/tokens/authn",
        "authnTokenTimeoutSeconds":3,"reggieCodePath":"/reggie/{REQUESTOR_ID}/regcode","logoutPath":"/logout",
        "authorizePath":"/authorize","authzTokenPath":"/tokens/authz","tokenizationUrl":"$base/resource"}}"""

    @After
    fun stop() = server.stop(0)

    /**
     * Polls for up to ten seconds. Each round drains the main looper so posted callbacks run,
     * returns the first non-null probe result, and then sleeps 10 ms so server and network threads
     * can progress. On timeout the logged requests go into the failure message.
     */
    private fun <T> waitFor(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out; requests: $requests")
    }

    @Test
    fun notSignedInPicksAProviderSignsInAndGetsTheChannelsMediaToken() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        var result: TokenAndResource? = null
        // Errors from the token stream become an AssertionError instead of being dropped by the
        // subscription.
        val subscription = AdobeAuthOperations(app, "$base/device-config", "2000", "https://cdn.example/live.m3u8", "news-live")
            .token.subscribe({ result = it }, { throw AssertionError(it) })

        // Not signed in: the provider list screen opens and lists the service's providers.
        val listIntent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(SelectAdobeProviderActivity::class.java.name, listIntent.component?.className)
        assertEquals("news-live", listIntent.getStringExtra(SelectAdobeProviderActivity.RESOURCE_ID))
        val list = Robolectric.buildActivity(SelectAdobeProviderActivity::class.java, listIntent).setup()
        val listView = list.get().findViewById<ListView>(R.id.mvpdList)
        // The adapter fills in after the provider list and logo responses arrive. A count of one
        // matches the single provider the server lists.
        waitFor { listView.adapter?.takeIf { it.count == 1 } }

        // The user picks the provider: its login screen opens on the provider's page.
        listView.performItemClick(listView, 0, 0)
        val loginRequest = waitFor {
            // The list activity may have started more than one activity for result.
            // generateSequence drains them until null and picks the login screen by class name.
            generateSequence { shadowOf(list.get()).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == LoginToAdobeProviderActivity::class.java.name }
        }
        val providerUrl = loginRequest.intent.getStringExtra(LoginToAdobeProviderActivity.PROVIDER_LOGIN_URL)!!
        assertTrue(providerUrl, providerUrl.startsWith("$base/provider/login?") && "mso_id=prov1" in providerUrl)
        val login = Robolectric.buildActivity(LoginToAdobeProviderActivity::class.java, loginRequest.intent).setup().get()
        val webView = login.findViewById<WebView>(R.id.webView)
        // The user signs in on the page (the stand-in's page signs in when opened); it ends on the completion link.
        URL(shadowOf(webView).lastLoadedUrl).readText()
        // A page start on the completion link should make the login screen finish with a result.
        // The next line hands that result to the list screen as the system would.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://smart.link/done", null)
        shadowOf(list.get()).receiveResult(loginRequest.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertTrue(list.get().isFinishing)

        // Signed in: the channel's resource is authorized and its short media token returned.
        val token = waitFor { result }
        assertEquals("smt-123", token.token)
        assertEquals("<rss><channel><title>news-live</title></channel></rss>", token.resource)
        // All three authorization calls must be in the log. A token that arrived without them
        // fails here; the order of the calls is not checked.
        assertTrue(requests.toString(), requests.containsAll(listOf("POST /authorize", "GET /tokens/authz", "GET /api/v1/tokens/media")))
        subscription.dispose()
    }
}
