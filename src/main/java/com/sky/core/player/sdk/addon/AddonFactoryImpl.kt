/*
 * The SDK's addon factory, bound per session in the addon injector's container (bindCoreAddon):
 * the analytics addons each AddonConfiguration creates over the injector's container, and the
 * advertising addons the advertising strategy of the playback type asks for. Written from its
 * caller (AddonManagerImpl) and the AddonFactory contract.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionOptions
import org.kodein.di.direct
import org.kodein.di.instanceOrNull

internal class AddonFactoryImpl(
    private val configuration: AddonFactoryConfiguration,
    private val injector: AddonInjector,
) : AddonFactory {

    private val analyticsAddonNames: Set<String> = AddonName.values().map { it.instanceName }.toSet()

    override fun getAddons(playbackType: CommonPlaybackType): List<Addon> =
        configuration.addonConfigurations.map { it.createAddon(injector.di) }

    /**
     * The strategy of the playback type picks the creator's list; the creator is the container's
     * (a proposition's AdvertAddonsCreator), and without one or with adverts disabled there is none.
     */
    override fun getAdvertisingAddOns(
        playbackType: CommonPlaybackType,
        sessionOptions: CommonSessionOptions,
        advertisingConfiguration: AdvertisingConfiguration,
    ): List<Addon> {
        val creator = injector.direct.instanceOrNull<AdvertAddonsCreator>()
        if (!sessionOptions.advertisingEnabled || creator == null) return emptyList()
        return when (advertisingConfiguration.strategyProvider.strategyForType(playbackType)) {
            AdvertisingStrategy.AutomaticCSAI -> creator.getAutomaticCSAIAdvertAddons(advertisingConfiguration)
            AdvertisingStrategy.ManualCSAI -> creator.getManualCSAIAdvertAddons(advertisingConfiguration)
            AdvertisingStrategy.AutomaticSSAI -> creator.getAutomaticSSAIAdvertAddons(advertisingConfiguration, playbackType)
            AdvertisingStrategy.ManualSSAI -> creator.getManualSSAIAdvertAddons(advertisingConfiguration, playbackType)
            AdvertisingStrategy.None -> emptyList()
        }
    }

    override fun sanitizeOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>): Set<String> =
        optedOutSdks.filterTo(mutableSetOf()) { it in analyticsAddonNames }

    override fun getNonOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>): Set<String> =
        analyticsAddonNames - optedOutSdks
}
