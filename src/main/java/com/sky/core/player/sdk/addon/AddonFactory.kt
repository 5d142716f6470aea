/*
 * Supplies the addons of a session: the analytics and display addons for a playback type, and the
 * advertising addons chosen by the advertising strategy. Written from its caller (AddonManagerImpl).
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.CommonSessionOptions

interface AddonFactory {
    fun getAddons(playbackType: CommonPlaybackType): List<Addon>

    fun getAdvertisingAddOns(
        playbackType: CommonPlaybackType,
        sessionOptions: CommonSessionOptions,
        advertisingConfiguration: AdvertisingConfiguration,
    ): List<Addon>

    /** The opted-out names that name an analytics addon (AddonName.instanceName). */
    fun sanitizeOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>): Set<String>

    /** The analytics addon names (AddonName.instanceName) not in the opted-out set. */
    fun getNonOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>): Set<String>
}
