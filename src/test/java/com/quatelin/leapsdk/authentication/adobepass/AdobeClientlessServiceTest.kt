/*
 * Tests AdobeClientlessService against an in-process HttpServer on a free loopback port, where
 * each path answers with a status and a body. For a 302 the body is sent as the Location header.
 * signedInWith is the shared sign-in state. Opening the provider's sign-in page sets it and
 * /logout clears it, and it decides the /checkauthn status and the /tokens/authn body.
 * Callback-style calls go through call(), which pumps the main looper until a result arrives or 10
 * s pass. Observable calls are read with blockingFirst().
 */
package com.quatelin.leapsdk.authentication.adobepass

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.quatelin.leapsdk.authentication.common.AdobeAuth
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.net.URL

/** TV-provider sign-in: provider list, status, login and logout against a stand-in service. */
@RunWith(RobolectricTestRunner::class)
class AdobeClientlessServiceTest {
    /**
     * A null value means signed out, and the endpoints below answer as signed out.
     */
    private var signedInWith: String? = null
    /**
     * It is a var, so a test can replace the logos feed before the provider list is requested.
     */
    private var logos = """[{"MVPD NAME":"Provider One","ADOBE PASS MVPD ID":"prov1","Picker - Android Phones 156x90":"big.png"}]"""
    /**
     * Port 0 lets the system pick a free port, and backlog 0 uses the default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        fun answer(path: String, body: (String) -> Pair<Int, String>) = createContext(path) { exchange ->
            val (status, text) = body(exchange.requestURI.toString())
            val bytes = text.toByteArray()
            if (status == 302) exchange.responseHeaders.add("Location", text)
            // For a redirect, a length of -1 sends no body. Otherwise the exact byte length is
            // declared before writing.
            exchange.sendResponseHeaders(status, if (status == 302) -1 else bytes.size.toLong())
            // A redirect has no body to write, so the exchange is closed directly.
            if (status != 302) exchange.responseBody.use { it.write(bytes) } else exchange.close()
        }
        // The provider list is asked for with requestor "quatelin" under mvpdListPath "/config".
        answer("/config/quatelin") { 200 to "<requestor><mvpds><mvpd><id>prov1</id><displayName>Provider One</displayName><logoUrl>l</logoUrl></mvpd></mvpds></requestor>" }
        answer("/logos.json") { 200 to logos }
        // When signed out, the 403 makes isSignedIn report an error.
        answer("/checkauthn") { (if (signedInWith != null) 200 else 403) to "" }
        // The metadata endpoint always answers 404, so signing in must not depend on user
        // metadata.
        answer("/metadata") { 404 to "" }
        // The token names the signed-in provider, or the endpoint answers 404 when nobody is
        // signed in.
        answer("/tokens/authn") { signedInWith?.let { 200 to """{"mvpd":"$it","requestor":"quatelin","expires":"1"}""" } ?: (404 to "") }
        answer("/reggie/quatelin/regcode") { 200 to """{"code":"RC1"}""" }
        // The authenticate request is redirected to the provider's login page, with its query
        // string kept.
        answer("/api/v1/authenticate") { uri -> 302 to "/provider/login?" + uri.substringAfter("?") }
        // The provider's sign-in page: opening it signs the user in with that provider.
        answer("/provider/login") { uri -> signedInWith = Regex("mso_id=([^&]+)").find(uri)!!.groupValues[1]; 200 to "signed in" }
        answer("/logout") { signedInWith = null; 200 to "" }
        start()
    }
    /**
     * The base URL uses the port actually bound, and the config and expected URLs are built from
     * it.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * Paths are relative to baseUrl. "{REQUESTOR_ID}" in reggieCodePath is filled with the
     * requestor, which is why "/reggie/quatelin/regcode" is answered.
     */
    private val config = Gson().fromJson(
        """{"baseUrl":"$base","mvpdListPath":"/config","logosUrl":"$base/logos.json","checkAuthenticationPath":"/checkauthn",
           "getUserMetadataPath":"/metadata","authnTokenPath":"/tokens/authn","authnTokenTimeoutSeconds":3,
           "reggieCodePath":"/reggie/{REQUESTOR_ID}/regcode","logoutPath":"/logout"}""",
        AdobeConfig::class.java,
    )
    private val service = ApplicationProvider.getApplicationContext<Context>().let {
        // The device id is set before the service is constructed, so any read of it from then on
        // sees "dev1".
        Settings.Secure.putString(it.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        AdobeClientlessService(it, config)
    }

    @After
    fun stop() = server.stop(0)

    /**
     * The listener stores either the AdobeAuth or the throwable. The loop alternates a main-looper
     * pass with a 10 ms sleep until one arrives. If 10 s pass first, result!! throws.
     */
    private fun call(request: (AuthRequestListener) -> Unit): Any {
        var result: Any? = null
        request(object : AuthRequestListener {
            override fun onSuccess(adobeAuth: AdobeAuth) { result = adobeAuth }
            override fun onError(e: Throwable) { result = e }
        })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun listLoginStatusAndLogout() {
        assertEquals(listOf("Provider One"), service.getMpvdList("quatelin").blockingFirst().mvpds.map { it.displayName })
        // Before any login, /checkauthn answers 403, so the status check ends in an error.
        assertTrue(call { service.isSignedIn("quatelin", it) } is Exception)

        val login = service.login("prov1", "quatelin").blockingFirst()
        // The assertion message is the URL itself, so a mismatch shows what came back. The URL
        // carries the registration code RC1 from the regcode endpoint.
        assertTrue(login.redirectUrl, login.redirectUrl.startsWith("$base/provider/login?reg_code=RC1&requestor_id=quatelin"))
        // Fetching the page plays the user's sign-in: the handler takes the provider from mso_id
        // and records it.
        URL(login.redirectUrl).readText()

        // The authN token now names the provider fetched on the sign-in page.
        assertEquals("prov1", (call { service.isSignedIn("quatelin", it) } as AdobeAuth).authNToken.mvpd)
        assertTrue(call { service.logout("quatelin", it) } is AdobeAuth)
        // After logout, /checkauthn answers 403 again.
        assertTrue(call { service.isSignedIn("quatelin", it) } is Exception)
    }

    @Test
    fun providerListLoadsWhenALogoEntryHasNoName() {
        // This logo entry has no "MVPD NAME", yet the list still loads, and the display name comes
        // from the provider config.
        logos = """[{"ADOBE PASS MVPD ID":"prov1","Picker - Android Phones 156x90":"big.png"}]"""
        assertEquals(listOf("Provider One"), service.getMpvdList("quatelin").blockingFirst().mvpds.map { it.displayName })
    }
}
