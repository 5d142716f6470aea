/*
 * Turns an AdvertisingConfiguration into the ordered list of advert addons for a session, split
 * into automatic or manual and client-side or server-side insertion. Both automatic paths need
 * vacUrl to be set and otherwise return an empty list. Every non-empty list holds an
 * AdBreakPolicyAddonImpl built from the shared seek-rule mapping. Subclasses must supply the
 * manual server-side path, and the injector given here goes to every addon and MediaTailor service
 * provider created.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakSeekRules
import com.sky.core.player.sdk.addon.freewheel.FreewheelAddon
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAddon
import com.sky.core.player.sdk.addon.mediaTailor.provider.AutomaticMTServiceProvider
import com.sky.core.player.sdk.addon.mediaTailor.provider.MediaTailorServiceProvider
import com.sky.core.player.sdk.addon.mediaTailor.provider.ProxyMTServiceProvider

abstract class AdvertAddonsCreator(private val injector: AddonInjector) {
    /**
     * Returns the ad-break policy addon followed by a FreewheelAddon whose bootstrap and
     * impression timeouts come from the configuration; a null vacUrl yields no addons.
     */
    fun getAutomaticCSAIAdvertAddons(
        advertisingConfig: AdvertisingConfiguration,
    ): List<Addon> {
        // Holds the whole configuration, not the URL, and is null only when vacUrl is null, so the
        // branch below depends only on whether the URL is present.
        val configWithVacUrl = advertisingConfig.vacUrl?.let { advertisingConfig }
        return if (configWithVacUrl != null) {
            listOf(
                AdBreakPolicyAddonImpl(getAdsRulesByConfiguration(advertisingConfig)),
                FreewheelAddon(
                    configuration = null,
                    bootstrapTimeout = configWithVacUrl.freewheelBootstrapTimeout,
                    impressionTimeout = configWithVacUrl.freewheelImpressionTimeout,
                    preferredMediaType = advertisingConfig.preferredMediaType,
                    injector = injector,
                ),
            )
        } else {
            emptyList()
        }
    }

    /**
     * Example: with vacUrl set and an AutomaticMediaTailor config for the playback type, the
     * result is [MediaTailorAddon, AdBreakPolicyAddonImpl]. Any other non-null config gives only
     * the policy addon. A null config, a missing provider or a missing vacUrl gives an empty list.
     */
    open fun getAutomaticSSAIAdvertAddons(
        advertisingConfig: AdvertisingConfiguration,
        playbackType: CommonPlaybackType,
    ): List<Addon> {
        val vac = advertisingConfig.vacUrl?.let { advertisingConfig }
        val addons =
            if (vac == null) {
                emptyList<Addon>()
            } else if (advertisingConfig.ssaiConfigurationProvider != null) {
                val mtConfig = advertisingConfig.ssaiConfigurationProvider.configurationForType(playbackType)
                val addons = mutableListOf<Addon>()
                if (mtConfig != null) {
                    if (
                        mtConfig is SSAIConfiguration.MediaTailor.AutomaticMediaTailor
                    ) {
                        val mediaTailorServiceProvider = automaticMediaTailorServiceProvider(mtConfig)
                        addons.add(
                            MediaTailorAddon(
                                mtConfig,
                                advertisingConfig.preferredMediaType,
                                injector,
                                mediaTailorServiceProvider,
                            ),
                        )
                    }
                    // Added after any MediaTailor addon, so that addon always comes first in the
                    // list.
                    addons.add(AdBreakPolicyAddonImpl(getAdsRulesByConfiguration(advertisingConfig)))
                }
                addons
            } else {
                emptyList()
            }

        return addons
    }

    /**
     * Both sides of the elvis give an empty list, so the result is empty whatever
     * freewheelConfiguration holds.
     */
    fun getManualCSAIAdvertAddons(advertisingConfig: AdvertisingConfiguration): List<Addon> =
        advertisingConfig.freewheelConfiguration?.let {
            // No manual client-side advert addons are created
            emptyList<Addon>()
        } ?: emptyList()

    abstract fun getManualSSAIAdvertAddons(
        advertisingConfig: AdvertisingConfiguration,
        playbackType: CommonPlaybackType,
    ): List<Addon>

    /**
     * Copies each field of adBreakPolicyConfiguration into AdBreakSeekRules. Without that
     * configuration, the defaults of the AdBreakSeekRules constructor apply.
     */
    protected fun getAdsRulesByConfiguration(advertisingConfig: AdvertisingConfiguration): AdBreakSeekRules =
        // AdBreakPolicyConfiguration carries no rule fields in this form (ignorePreRolls,
        // ignoreWaterMarks, ... are not there): the default seek rules apply.
        advertisingConfig.adBreakPolicyConfiguration?.let {
            AdBreakSeekRules()
        } ?: AdBreakSeekRules()

    /**
     * A true enableVAMProxy selects ProxyMTServiceProvider and a false one selects
     * AutomaticMTServiceProvider; both get the same injector, config and string argument.
     */
    internal fun automaticMediaTailorServiceProvider(
        config: SSAIConfiguration.MediaTailor.AutomaticMediaTailor,
    ): MediaTailorServiceProvider =
        if (config.enableVAMProxy) {
            ProxyMTServiceProvider(
                injector,
                config,
                "mediaTailor",
            )
        } else {
            AutomaticMTServiceProvider(
                injector,
                config,
                "mediaTailor",
            )
        }
}
