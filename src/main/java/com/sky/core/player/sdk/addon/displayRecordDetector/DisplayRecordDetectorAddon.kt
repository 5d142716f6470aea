/*
 * Connects the player's session lifecycle to an injected display-record detector wrapper. The
 * notification delegate is looked up once when the addon is built and may be absent, in which case
 * initialiseAddon returns false and both start paths skip the wrapper. Device-context updates and
 * session start pass the delegate to the wrapper, a started session triggers a check, and a kill,
 * an error or a normal end all call shutdown.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.UpdatableDeviceContextAddon
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import java.lang.ref.WeakReference
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

class DisplayRecordDetectorAddon(
    private val injector: AddonInjector
) : UpdatableDeviceContextAddon {
    /**
     * Resolved eagerly from the injector at construction; it is null when nothing is bound, and no
     * code here reassigns it.
     */
    private var addonNotificationDelegate: WeakReference<*>? = injector.direct.instanceOrNull()

    override fun name(): String = "displayRecordDetector"

    /**
     * Kodein's property delegate resolves this on first access, so a missing binding only shows up
     * when a lifecycle method uses it.
     */
    private val displayRecordDetectorWrapper: DisplayRecordDetectorWrapper by injector.di.instance()

    override fun updateDeviceContext(deviceContext: DeviceContext) {
        addonNotificationDelegate?.let {
            displayRecordDetectorWrapper.start(it, deviceContext)
        }
    }

    override fun sessionWillStart(metadata: AssetMetadata?) {
        addonNotificationDelegate?.let {
            displayRecordDetectorWrapper.start(it)
        }
    }

    // The addon is only active when a notification delegate is available
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata): Boolean {
        return addonNotificationDelegate != null
    }

    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?
    ) {
        displayRecordDetectorWrapper.checkForDisplayRecorder()
    }

    override fun onSessionKilled() {
        // Kill, error and content end all lead to the same shutdown call, so teardown does not
        // depend on how the session ended.
        displayRecordDetectorWrapper.shutdown()
    }

    override fun onSessionErrored() {
        displayRecordDetectorWrapper.shutdown()
    }

    override fun onSessionEndAfterContentFinished() {
        displayRecordDetectorWrapper.shutdown()
    }
}
