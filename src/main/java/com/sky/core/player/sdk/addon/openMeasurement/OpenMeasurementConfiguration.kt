/*
 * Holds the Open Measurement addon's partner name and player version, and builds the addon from
 * the DI container; by default the addon stays enabled for autoplay trailers.
 */
package com.sky.core.player.sdk.addon.openMeasurement

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.session.AddonName

import org.kodein.di.DI

data class OpenMeasurementConfiguration(
    val partnerName: String,
    val playerVersion: String
) : AnalyticsAddonConfiguration {
    override var disabledForAutoPlayTrailers: Boolean = false
    override var addonName: AddonName = AddonName.OpenMeasurement

    override fun createAddon(di: DI): Addon {
             return di.newOpenMeasurementAddonInstance(this)
     }
}
