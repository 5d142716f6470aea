/*
 * Supplies the manual server-side advert addons for one variant of the advert addon creator and
 * inherits the automatic paths and the manual client-side path unchanged. The manual SSAI path
 * yields an empty list in every case. A private helper can build a MediaTailor addon backed by a
 * ManualMTServiceProvider, paired with an ad-break policy addon that uses the same seek-rule
 * mapping as the base class.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddon
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakSeekRules
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAddon
import com.sky.core.player.sdk.addon.mediaTailor.provider.ManualMTServiceProvider

class NowTvAdvertAddonsCreator(private val injector: AddonInjector) : AdvertAddonsCreator(injector) {
    /**
     * Both branches give an empty list, whether or not the provider returns a configuration for
     * the playback type, so no addons are created here.
     */
    override fun getManualSSAIAdvertAddons(
        advertisingConfig: AdvertisingConfiguration,
        playbackType: CommonPlaybackType,
    ): List<Addon> =
        advertisingConfig.ssaiConfigurationProvider?.configurationForType(playbackType)?.let {
            listOf<Addon>()
        } ?: emptyList()

    /**
     * Builds a two-element list for a ManualMediaTailor configuration, and the addon and its
     * service provider share one injector.
     */
    @Suppress("UNUSED")
    private fun ssaiMediaTailorAddons(
        advertisingConfig: AdvertisingConfiguration,
        ssaiConfig: SSAIConfiguration.MediaTailor.ManualMediaTailor,
    ): List<Addon> {
        val mediaTailorAddon =
            MediaTailorAddon(
                configuration = ssaiConfig,
                preferredMediaType = advertisingConfig.preferredMediaType,
                injector = injector,
                serviceProvider =
                    ManualMTServiceProvider(
                        configuration = ssaiConfig,
                        injector = injector,
                    ),
            )
        // The MediaTailor addon comes first and the policy addon second, the same order as the
        // automatic SSAI path.
        return listOf(
            mediaTailorAddon,
            createAdBreakRulesAddOn(advertisingConfig),
        )
    }

    /**
     * Maps the policy configuration the same way getAdsRulesByConfiguration does and falls back to
     * default AdBreakSeekRules when no policy configuration is set.
     */
    private fun createAdBreakRulesAddOn(advertisingConfig: AdvertisingConfiguration): AdBreakPolicyAddon =
        AdBreakPolicyAddonImpl(
            advertisingConfig.adBreakPolicyConfiguration?.let {
                // AdBreakPolicyConfiguration carries no rule fields in this form (ignorePreRolls,
                // ignoreWaterMarks, ... are not there): the default seek rules apply.
                AdBreakSeekRules()
            } ?: AdBreakSeekRules(),
        )
}
