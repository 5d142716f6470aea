/*
 * Drives CoreSDK the way an app does. Each test registers it with a configuration whose
 * remote-configuration URL points at a local HttpServer, then either initialises it or asks it for
 * a player controller. The server records every request path and answers with one fixed JSON
 * configuration. This lets the first test check that the cache moves from the DEFAULT source to
 * REMOTE, and that exactly one fetch went out. The server is started before each test and stopped
 * after it. The instance CoreSDK.get() hands out is reset with setInstance(null), so every test
 * registers afresh.
 */
package com.sky.core.player.sdk.core

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The SDK's entry point, as an app uses it: register, initialise, then a player controller for a view. */
@RunWith(RobolectricTestRunner::class)
class CoreSDKTest {
    private lateinit var server: HttpServer
    /**
     * Paths the server received, in arrival order; the first test expects exactly one entry.
     */
    private val requests = mutableListOf<String>()

    @Before
    fun startConfigurationServer() {
        // Stand-in for the remote-configuration server, reached through Configuration.remoteConfigSettings.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path
            // Of this body the assertions use only commitHash ("remote-commit") and the REMOTE
            // source, which the polling loop waits for.
            val body = """{"commitHash":"remote-commit","commitHashShort":"remote","timestamp":"2025-06-01T00:00:00Z",
                "mobileCapabilities":{"EAC3":{"type":"DENY_ALL","list":[]}},"source":"REMOTE"}""".toByteArray()
            // The length given is the body's exact size, so the response is sent with a fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() {
        server.stop(0)
        // Clears the registered instance so the next test's CoreSDK.get() does not reuse this one.
        CoreSDK.setInstance(null)
    }

    private fun register(): CoreSDK {
        // Only the remote settings are changed from the default configuration, and they point at
        // this test's server.
        val configuration = Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")).apply {
            remoteConfigSettings = RemoteConfigSettings("http://127.0.0.1:${server.address.port}")
        }
        return CoreSDK.get().apply {
            register(configuration, ApplicationProvider.getApplicationContext<Application>(), object : VideoPlatformIntegrationProvider {})
        }
    }

    @Test
    fun initialiseReplacesTheBundledConfigurationWithTheServersOne() {
        val sdk = register()
        // Takes the cache from the SDK's own Kodein container, so the test reads the same instance
        // that initialise updates.
        val cache = sdk.dependencies.coreInjector.direct.instance<ConfigurationCache>()
        // Before initialise the cache already holds a configuration, and its source is DEFAULT.
        assertEquals(RemoteConfiguration.Source.DEFAULT, cache.getConfigAndFailure().first.source)

        var completed = false
        sdk.initialise(Completable({ completed = true }, {}))

        // Polls every 20 ms for up to 5 s, because the fetch and the cache update finish off the
        // test thread. A timeout falls through to the assertions below, which then fail.
        val deadline = System.currentTimeMillis() + 5_000
        while (cache.getConfigAndFailure().first.source != RemoteConfiguration.Source.REMOTE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        val (configuration, failure) = cache.getConfigAndFailure()
        assertTrue(completed)
        assertEquals("remote-commit", configuration.commitHash)
        assertEquals(null, failure)
        // One request only, to a path built from the SDK version: /android/ + CoreSDK.version() +
        // /configuration.json.
        assertEquals(listOf("/android/${CoreSDK.version()}/configuration.json"), requests)
        assertNotNull(sdk.getDownloadManager())
    }

    @Test
    fun aPlayerControllerIsCreatedForAVideoPlayerView() {
        val sdk = register()
        // setup() takes the activity through create, start and resume before the view is built on
        // it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerView(activity)

        val controller = sdk.createPlayerController(view, activity, null)
        // Runs the work queued on the main looper so far, so the view reflects it before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(controller)
        assertNotNull(view.getVideoContainer())
        // Ends the session the controller holds before the test finishes.
        controller.endSession()
    }
}
