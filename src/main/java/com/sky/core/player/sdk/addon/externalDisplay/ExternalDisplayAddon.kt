/*
 * Watches for an external display during a playback session and turns its connect and disconnect
 * events into actions for the addon manager delegate. The wrapper gets this addon as its callback
 * when a session will start. It is asked to check for a display once the session starts, and it is
 * shut down on kill, error or normal end. On connect, the stored configuration may be swapped for
 * one whose action is NoAction, and that swap governs the disconnect that follows; each connect
 * starts again from the given configuration.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.DisplayOnStateOverride

import java.lang.ref.WeakReference

import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

public class ExternalDisplayAddon(
    externalDisplayConfiguration: ExternalDisplayConfiguration,
    injector: AddonInjector,
) : Addon, ExternalDisplayCallback {
    /**
     * Held weakly. If the delegate has been collected, events are dropped silently instead of
     * failing.
     */
    private var addonNotificationDelegate: WeakReference<AddonManagerDelegate>?
    private val givenConfiguration = externalDisplayConfiguration
    private var externalDisplayConfiguration = externalDisplayConfiguration
    private val externalDisplayWrapper by injector.di.instance<ExternalDisplayWrapper>()
    private val logger: NativeLogger by injector.di.instance(arg = "ExternalDisplayAddon")

    init {
        this.addonNotificationDelegate = injector.di.direct.instanceOrNull()
    }

    override fun name(): String = "externalDisplayAddon"

    /**
     * Succeeds only when a delegate reference was injected. The session arguments are ignored.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Boolean = addonNotificationDelegate != null

    override fun sessionWillStart(metadata: AssetMetadata?) {
        this.externalDisplayWrapper.start(this)
    }

    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
    ) {
        externalDisplayWrapper.checkForExternalDisplay()
    }

    override fun onSessionKilled() {
        externalDisplayWrapper.shutdown()
    }

    override fun onSessionErrored() {
        externalDisplayWrapper.shutdown()
    }

    override fun onSessionEndAfterContentFinished() {
        externalDisplayWrapper.shutdown()
    }

    override fun onExternalDisplayConnected(properties: DisplayProperties?) {
        // The possibly mutated configuration is stored before its action runs. It is worked out
        // from the given configuration each time, so after a connect with the display off or
        // overridden, a later connect that is neither gets the configured action again.
        val action =
            mutateConfigurationActionIfNeeded(givenConfiguration, properties)
                .also { externalDisplayConfiguration = it }
                .action.onExternalDisplayConnected()

        // A Stop action is forwarded with the current display properties copied in. Other actions
        // go unchanged, and a null action sends nothing.
        if (action is AddonManagerAction.Stop) {
            addonNotificationDelegate
                ?.get()
                ?.performAction(action.copy(displayProperties = properties))
        } else {
            action?.let {
                addonNotificationDelegate?.get()?.performAction(it)
            }
        }
    }

    // Drops the configured action when the display is off or matches the override.
    private fun mutateConfigurationActionIfNeeded(
        configuration: ExternalDisplayConfiguration,
        properties: DisplayProperties?,
    ): ExternalDisplayConfiguration {
        // Null properties keep the configuration, because a null state is not "OFF" and a null
        // name never matches. With override displayName "TV" and properties name "tv" in state
        // "ON", matches is true, so the action becomes NoAction.
        if (
            properties?.state != "OFF" &&
            !matches(
                configuration.displayOnStateOverride,
                properties,
            )
        ) {
            return configuration
        }

        val newConfiguration =
            configuration.copy(
                action = ExternalDisplayAction.NoAction,
            )

        // Logged in both the OFF case and the override case, with the display name.
        logger.debug(
            "onExternalDisplayConnected" + " " +
                "displayOnStateOverride: ${properties?.name}",
        )
        return newConfiguration
    }

    /**
     * Compares names case-insensitively by lowercasing both sides. A null override never matches.
     */
    private fun matches(
        displayOnStateOverride: DisplayOnStateOverride?,
        properties: DisplayProperties?,
    ) = displayOnStateOverride != null &&
        displayOnStateOverride.displayName.lowercase() ==
        properties?.name?.lowercase()

    override fun onExternalDisplayDisconnected() {
        // Uses whatever configuration the last connect left in place, which may already be
        // NoAction.
        externalDisplayConfiguration.action.onExternalDisplayDisconnected()?.also {
            addonNotificationDelegate?.get()?.performAction(it)
        }
    }
}
