/*
 * Bundles the inputs an addon factory needs as immutable values: optional advertising and
 * event-boundary settings, required app and display settings, and a list of per-addon
 * configurations.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfiguration

data class AddonFactoryConfiguration(
    val advertConfiguration: AdvertisingConfiguration?,
    val appConfiguration: AppConfiguration,
    val displayAddonsConfiguration: DisplayAddonsConfiguration,
    val eventBoundaryConfiguration: EventBoundaryConfiguration?,
    val addonConfigurations: List<AddonConfiguration>,
)
