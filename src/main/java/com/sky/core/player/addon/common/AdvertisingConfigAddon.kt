/*
 * An addon that must hear which advertising strategy and server-side ad configuration a session
 * uses.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration

interface AdvertisingConfigAddon {
    fun updateAdvertisingConfiguration(strategy: AdvertisingStrategy, configuration: SSAIConfiguration?)
}
