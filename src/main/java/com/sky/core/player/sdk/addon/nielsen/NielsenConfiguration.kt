/*
 * The audience-measurement (Nielsen) addon's settings: the app id and sfcode its SDK is set up
 * with, an optional client segment reported instead of the app's name, and the playback types it
 * measures. Builds the addon from the DI container.
 */
package com.sky.core.player.sdk.addon.nielsen

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.sdk.addon.nielsen.internal.newNielsenAddonInstance
import org.kodein.di.DI

data class NielsenConfiguration(
    val appId: String,
    val sfcode: String,
    val customSegment: String? = null,
    val supportedPlaybackTypes: List<CommonPlaybackType> = CommonPlaybackType.values().toList(),
) : AnalyticsAddonConfiguration {
    override var disabledForAutoPlayTrailers: Boolean = false
    override var addonName: AddonName = AddonName.Nielsen

    override fun createAddon(di: DI): Addon = newNielsenAddonInstance(di, this)
}
