/*
 * Registers the SDK with a VPIP instance as its third argument, resolves a SessionDrmManager from
 * a SessionInjector over the SDK's core injector, and checks that activating a Widevine protection
 * for a VOD session reports exactly one SessionDrmSuccess.
 */
package com.sky.core.player.sdk.sessionController

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.di.SessionInjector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

/** A session's DRM activation for a Widevine-protected stream, through the SDK's session injector. */
@RunWith(RobolectricTestRunner::class)
class SessionDrmActivationTest {
    /**
     * Clears the CoreSDK instance so the next test registers a new SDK.
     */
    @After
    fun stop() = CoreSDK.setInstance(null)

    @Test
    fun widevineProtectionIsActivatedBeforePlayback() {
        val sdk = CoreSDK.get().apply {
            register(Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")),
                ApplicationProvider.getApplicationContext<Application>(), VPIP())
        }
        val item = OvpSessionItem("v1", assetType = PlaybackType.VOD)
        val drmManager = SessionInjector(sdk.dependencies.coreInjector, SessionOptions(), item).direct.instance<SessionDrmManager>()
        // The protection reuses the item's content ID "v1" and names Widevine as its DRM type.
        val protection = OVP.Protection(DrmType.Widevine, "v1", null, null, "http://127.0.0.1:1/licence", null, "device-1")

        val responses = mutableListOf<SessionDrmResponse>()
        drmManager.performDrmActivation(PlaybackType.VOD, protection) { responses += it }

        // List equality requires exactly one callback, and that it is the success object; a
        // failure response or a second callback fails the test.
        assertEquals(listOf<SessionDrmResponse>(SessionDrmResponse.SessionDrmSuccess), responses)
    }
}
