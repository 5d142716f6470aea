/*
 * Builds the external-display addon through the SDK's own injector and addon factory, then drives
 * it in two ways: by an HDMI plug broadcast under Robolectric, and by calling its
 * ExternalDisplayCallback directly. Both tests read one record, the actions list that the
 * delegate's performAction fills, and compare it whole, so any extra or missing action fails them.
 * The delegate reaches the addon only through the WeakReference given to the injector in
 * displayAddon.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonStopReason
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK's addon injector and factory build the external-display addon; an HDMI display plugged in stops the session. */
@RunWith(RobolectricTestRunner::class)
class ExternalDisplayAddonTest {
    /**
     * Filled in call order by performAction. JUnit makes a new test instance for each test method,
     * so each test starts with an empty list.
     */
    private val actions = mutableListOf<AddonManagerAction>()
    /**
     * Every callback but performAction is a no-op, so the tests see only actions. This field holds
     * the object strongly, which keeps the WeakReference in displayAddon from being cleared during
     * a test.
     */
    private val session = object : AddonManagerDelegate {
        override fun onAdBreakDataReceived(adBreakDataHolder: com.sky.core.player.addon.common.ads.AdBreakDataHolder?, adBreakSource: com.sky.core.player.addon.common.ads.SSAIAdBreakSource?) {}
        override fun onSSAISessionReleased() {}
        override fun onAddonError(error: Throwable) {}
        override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?) {}
        override fun onVamError(adBreakRequestError: AdBreakRequestError) {}
        override fun notifyWarning(code: String, message: String) {}
        override fun onAdFailoverReason(code: String?, message: String?) {}
        override fun provideAdvertisingViews(): AdvertisingViews? = null
        override fun performAction(addonManagerAction: AddonManagerAction) { actions += addonManagerAction }
    }

    @Test
    fun anHdmiDisplayPluggedInDuringASessionStopsIt() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val addon = displayAddon()
        val metadata = SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null)

        // initialiseAddon must return true for the session to go on; the item is a VOD with no
        // extra data.
        assertTrue(addon.initialiseAddon(CommonSessionItem("content-1", CommonPlaybackType.Vod, null), null, null, metadata))
        addon.sessionWillStart(null)
        // Under Robolectric the broadcast is queued on the main looper, so the addon hears it only
        // when the looper is idled on the next line.
        context.sendBroadcast(Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true))
        shadowOf(Looper.getMainLooper()).idle()
        // Called after the broadcast is handled. The expected list holds only the Stop, so ending
        // the session must add no action.
        addon.onSessionEndAfterContentFinished()

        assertEquals(listOf(AddonManagerAction.Stop(CommonStopReason.ExternalDisplayDetected)), actions)
    }

    @Test
    fun aDisplayThatConnectsOffThenTurnsOnStopsTheSession() {
        // Fails with ClassCastException if the factory's addon does not implement
        // ExternalDisplayCallback.
        val addon = displayAddon() as ExternalDisplayCallback

        // Kept in a value because the expected Stop carries this same DisplayProperties.
        val on = DisplayProperties("HDMI", "ON", 0)
        // A display that connects with its state OFF must yield None; the later ON must yield the
        // Stop.
        addon.onExternalDisplayConnected(DisplayProperties("HDMI", "OFF", 0))
        addon.onExternalDisplayConnected(on)

        assertEquals(listOf(AddonManagerAction.None, AddonManagerAction.Stop(CommonStopReason.ExternalDisplayDetected, displayProperties = on)), actions)
    }

    /** The display addon that the addon factory makes for a VOD session with external display detection on. */
    private fun displayAddon(): Addon {
        val app = AppConfiguration(AppConfiguration.Proposition.Peacock, "test")
        val injector = AddonInjectorImpl(
            DeviceContextImpl(ApplicationProvider.getApplicationContext<Application>(), "TestPlayer/1.0", "player", "1", "sdk", "1"), app, null,
            emptyMap<Any, Any>(), emptyMap<Any, Any>(), weakPlayerReference = WeakReference(session),
        )
        // Detection is on. The advertising configuration passed to the factory below is null, so
        // the factory is expected to make exactly one addon.
        val display = DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = true))
        // instance with arg resolves the factory binding that takes an AddonFactoryConfiguration.
        // single throws if getAddons gives zero addons or several.
        return injector.direct.instance<AddonFactoryConfiguration, AddonFactory>(arg = AddonFactoryConfiguration(null, app, display, null, emptyList()))
            .getAddons(CommonPlaybackType.Vod).single()
    }
}
