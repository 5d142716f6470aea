/*
 * Tests AuthManagerImpl.initialize against a local HttpServer that stands in for the provider-list
 * host. With a DPIM URL the requestor id reaches accessEnabler only after the download, so those
 * tests poll with until; without a URL it is asserted right after initialize returns. A body that
 * is not JSON must come out as an SSErrorObserverEvent on SSEventBus, and an empty software
 * statement must reach onInitializationFailure. Each test builds a fresh AuthManagerImpl, and the
 * server is started before and stopped after every test.
 */
package com.calrara.streamsentrycore.auth

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calrara.streamsentrycore.config.Module
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.SSEventBus
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The stream SDK's TV-provider sign-in (the part of the live tile's route that builds):
 * the auth manager loads the provider list (DPIM) and then sets its requestor on the sign-in client;
 * with no sign-in the authentication check reports no provider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class AuthManagerImplTest {
    private lateinit var server: HttpServer
    private val dpim = """{"mvpds":[{"id":"cable-1","name":"Cable Uno"}],"errors":{"N130":"Sin acceso"}}"""

    @Before
    fun startDpim() {
        // Port 0 lets the system pick a free port, so module() must read it back from
        // server.address after creation.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/dpim.json") { exchange ->
            val body = dpim.toByteArray()
            // The declared length is the body's byte count, which must match what is written next
            // or the client reads a short or hanging body.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopDpim() = server.stop(0)

    /**
     * With the looper paused, posted callbacks run only when idled. Up to 100 rounds each run the
     * main looper and sleep 20 ms (about 2 s in all) to let background work finish; done is
     * checked once more at the end.
     */
    private fun until(done: () -> Boolean): Boolean {
        repeat(100) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    private fun module(statement: String) = Module(
        requestorId = "cylara", DPIMUrl = "http://localhost:${server.address.port}/dpim.json",
        adobeEnvironment = "STAGE", softwareStatement = statement,
    )

    @Test
    fun providerListThenRequestorAndNoSignIn() {
        val auth = AuthManagerImpl()
        var failure: ConfigError? = null
        auth.initialize(ApplicationProvider.getApplicationContext<Application>(), module("statement"),
            object : SSAuthManager.InitAuthManagerCallback {
                override fun onInitializationFailure(configError: ConfigError) { failure = configError }
            })
        // Polled, because the requestor is set only after the provider list has loaded off the
        // main thread.
        assertEquals(true, until { auth.accessEnabler.requestorId != null })
        assertEquals("cylara", auth.accessEnabler.requestorId)
        assertNull(failure)

        var signedIn: MVPD? = null
        // The status callback is posted, so the looper is idled before the null result (no
        // signed-in provider) is checked.
        auth.checkAuthenticationStatus { signedIn = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(signedIn)
    }

    @Test
    fun withoutAProviderListTheRequestorIsSetAtOnce() {
        val auth = AuthManagerImpl()
        // No DPIMUrl here, so no download happens and the requestor must already be set when
        // initialize returns, with no looper run.
        auth.initialize(ApplicationProvider.getApplicationContext<Application>(), Module(requestorId = "cylara", softwareStatement = "statement"),
            object : SSAuthManager.InitAuthManagerCallback {
                override fun onInitializationFailure(configError: ConfigError) {}
            })
        assertEquals("cylara", auth.accessEnabler.requestorId)
    }

    @Test
    fun aProviderListThatIsNotJsonIsReportedNotThrown() {
        // Added to the already running server for this test only; it serves HTML with status 200,
        // so only parsing can fail.
        server.createContext("/page.html") { exchange ->
            val body = "<html>busy</html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        val errors = CopyOnWriteArrayList<StreamSentryShared.SSEvent>()
        // A CopyOnWriteArrayList because events may be delivered on a thread other than the
        // test's; only error events are kept.
        val subscription = SSEventBus.subscribe(CoroutineScope(Dispatchers.Unconfined)) { if (it is StreamSentryShared.SSErrorObserverEvent) errors += it }
        AuthManagerImpl().initialize(ApplicationProvider.getApplicationContext<Application>(),
            Module(requestorId = "cylara", DPIMUrl = "http://localhost:${server.address.port}/page.html", softwareStatement = "statement"),
            object : SSAuthManager.InitAuthManagerCallback {
                override fun onInitializationFailure(configError: ConfigError) {}
            })
        // Passing here also shows initialize did not throw on the bad body; the subscription is
        // cancelled so later tests' events are not collected.
        assertEquals(true, until { errors.isNotEmpty() })
        subscription.cancel()
    }

    @Test
    fun withoutASoftwareStatementInitialisationFails() {
        var failure: ConfigError? = null
        // An empty statement with a reachable provider list: the failure arrives asynchronously,
        // hence the poll.
        AuthManagerImpl().initialize(ApplicationProvider.getApplicationContext<Application>(), module(""),
            object : SSAuthManager.InitAuthManagerCallback {
                override fun onInitializationFailure(configError: ConfigError) { failure = configError }
            })
        assertEquals(true, until { failure != null })
        assertNotNull(failure)
    }

    @Test
    fun afterAFailedStartWithoutAProviderListTheCheckFindsNoProvider() {
        val auth = AuthManagerImpl()
        var failure: ConfigError? = null
        // Without a DPIMUrl the failure is asserted right after initialize, with no looper run.
        auth.initialize(ApplicationProvider.getApplicationContext<Application>(), Module(requestorId = "cylara", softwareStatement = ""),
            object : SSAuthManager.InitAuthManagerCallback {
                override fun onInitializationFailure(configError: ConfigError) { failure = configError }
            })
        assertNotNull(failure)

        var signedIn: MVPD? = null
        auth.checkAuthenticationStatus { signedIn = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(signedIn)
    }
}
