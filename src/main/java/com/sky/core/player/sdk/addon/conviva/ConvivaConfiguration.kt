/*
 * Holds the Conviva addon settings and, as an AnalyticsAddonConfiguration, creates the addon by
 * passing itself to newConvivaAddonInstance.
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.session.AddonName
import org.kodein.di.DI

/**
 * Configuration parameters for Conviva Analytics SDK.
 */
data class ConvivaConfiguration(
    val customerKey: String,
    val gatewayUrl: String?,
    val mutedErrorCodes: List<String> = emptyList(),
    val enableAdInsightsProducer: () -> Boolean,
    val playerName: String? = null
) : AnalyticsAddonConfiguration {

    /**
     * Accepts a fixed flag, defaulting to false, and wraps it in a lambda that always returns that
     * value.
     */
    constructor(
        customerKey: String,
        gatewayUrl: String?,
        mutedErrorCodes: List<String> = emptyList(),
        enableAdInsights: Boolean = false,
        playerName: String? = null
    ): this(
        customerKey,
        gatewayUrl,
        mutedErrorCodes,
        enableAdInsightsProducer = { enableAdInsights },
        playerName
    )

    /**
     * Calls the producer on every read, so a producer whose result changes gives different values
     * over time.
     */
    val enableAdInsights: Boolean
        get() = enableAdInsightsProducer()

    /**
     * Declared outside the constructor, so it is always true and takes no part in equals, copy or
     * toString.
     */
    val shouldReportTimedMetadata: Boolean = true
    override var disabledForAutoPlayTrailers: Boolean = false
    override var addonName = AddonName.Conviva

    override fun createAddon(di: DI): Addon {
        return newConvivaAddonInstance(di, this)
    }
}
