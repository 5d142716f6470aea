/*
 * Drives a session content manager's VOD playout request against an app provider that fails every
 * request, and checks where each OVP status code ends up. requestPlayout registers the CoreSDK
 * singleton with that provider and builds a DI container over the SDK's that swaps in a minimal
 * device capabilities object. It then builds a SessionInjector for one VOD item and resolves the
 * content manager with an args object whose OVP-error handler appends to a list. The assertions
 * read the response and error lists right after startOvpRequest returns, which relies on the
 * provider answering inside the call. The @After hook clears the SDK instance between tests.
 */
package com.sky.core.player.sdk.sessionController

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.PinOvpError
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.data.SessionContentManagerArgs
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.di.SessionInjector
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.HardwareCapabilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Copy
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

/**
 * The session's playout request, as a session starts it: the SDK registered with the app's own
 * video-platform provider, the session's container over the SDK's, its content manager asking the
 * provider for VOD playout data. The provider here answers with OVP errors.
 */
@RunWith(RobolectricTestRunner::class)
class SessionContentManagerTest {
    /**
     * Content IDs the provider was asked for, in order; JUnit builds a new test instance for each
     * test method, so each test starts with an empty list.
     */
    private val requestedContentIds = mutableListOf<String>()

    /** The app's video-platform provider: every VOD playout request fails with [statusCode]. */
    private fun provider(statusCode: String) = object : TestOvpIntegrationProvider() {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            requestedContentIds += item.contentId
            // The status code given here is what both tests key on; the message text is never
            // checked.
            callback.onError(OvpException(statusCode, "refused"))
        }
    }

    /**
     * Clearing the CoreSDK instance means the next test's CoreSDK.get() does not hand back an SDK
     * already registered with this test's provider.
     */
    @After
    fun clear() = CoreSDK.setInstance(null)

    /** Starts the playout request of a VOD session; returns the responses and the errors passed on. */
    private fun requestPlayout(statusCode: String): Pair<List<SessionContentResponse>, List<Exception>> {
        val configuration = Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")).apply {
            // A loopback address, so any remote-config fetch stays on the test machine.
            remoteConfigSettings = RemoteConfigSettings("http://127.0.0.1:9")
        }
        val sdk = CoreSDK.get().apply {
            register(configuration, ApplicationProvider.getApplicationContext<Application>(), provider(statusCode))
        }
        val item = OvpSessionItem(contentId = "vod-1", assetType = PlaybackType.VOD)
        val options = SessionOptions()
        // The SDK binds no player capabilities yet (its hardware capabilities stay out): the device
        // here can decode nothing beyond the basics.
        val device = object : Capabilities {
            override fun isTunnelingCapableAndAllowed() = false
            override fun isDolbyAtmosCapableAndAllowed() = false
            override fun isEac3CapableAndAllowed() = false
            override fun isAudioVideoOptimizationsCapableAndAllowed() = false
            override fun is60fpsAllowed() = false
            // Throwing here makes the test fail with UnsupportedOperationException if the playout
            // path ever reads the hardware capabilities.
            override val hardware: HardwareCapabilities get() = throw UnsupportedOperationException()
        }
        val playerInjector = object : DIAware {
            override val di = DI {
                // Copy.All copies every binding of the SDK's container into this one, and
                // allowOverride lets the PLAYER_CAPABILITIES binding below replace the SDK's.
                extend(sdk.dependencies.di, allowOverride = true, copy = Copy.All)
                bind<Capabilities>("PLAYER_CAPABILITIES", overrides = true) with instance(device)
            }
        }
        // The session injector sits over playerInjector, so the session's dependencies resolve the
        // overridden capabilities.
        val sessionInjector = SessionInjector(playerInjector, options, item)
        val ovpErrors = mutableListOf<Exception>()
        // A factory binding keyed by the args type; the lambda passed last is the session's
        // OVP-error handler and appends each error to ovpErrors.
        val contentManager = sessionInjector.direct.instance<SessionContentManagerArgs, SessionContentManager>(
            arg = SessionContentManagerArgs(options, item, SessionMetadata(), { ovpErrors += it }),
        )
        val responses = mutableListOf<SessionContentResponse>()
        // The 2 passed here comes back unchanged inside the WaitingForPin response asserted below;
        // every response the manager emits goes into the list.
        contentManager.startOvpRequest(item, 2, null, false, null) { responses += it }
        return responses to ovpErrors
    }

    @Test
    fun aPinRequiredErrorMakesTheSessionWaitForThePin() {
        // With OVP_00019 the manager answers WaitingForPin(PinOvpError.OVP_00019, 2) and leaves
        // the error handler untouched.
        val (responses, ovpErrors) = requestPlayout("OVP_00019")

        assertEquals(listOf("vod-1"), requestedContentIds)
        assertEquals(listOf(SessionContentResponse.WaitingForPin(PinOvpError.OVP_00019, 2)), responses)
        assertEquals(emptyList<Exception>(), ovpErrors)
    }

    @Test
    fun otherOvpErrorsGoToTheSessionsOvpErrorHandler() {
        // OVP_00306 produces no response at all; the OvpException reaches the handler with its
        // status code intact.
        val (responses, ovpErrors) = requestPlayout("OVP_00306")

        assertEquals(emptyList<SessionContentResponse>(), responses)
        assertEquals(listOf("OVP_00306"), ovpErrors.map { (it as OvpException).statusCode })
    }
}
