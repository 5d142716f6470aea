/*
 * Chooses the advertising strategy for a session and decides whether client-side ad insertion may
 * run. An explicit override in the session options wins. Without one, the strategy comes from the
 * configuration's provider for the playback type.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.SessionOptions
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

private fun DIAware.getAdvertisingStrategy(configuration: Configuration, type: CommonPlaybackType, options: SessionOptions?): AdvertisingStrategy {
    // Kodein resolves the preferred media type string by tag and throws if no such binding exists.
    val advertisingConfiguration: AdvertisingConfiguration = configuration.getAdvertisingConfiguration(
        direct.instance<String>(tag = "BUILD_CONFIG_PREFERRED_MEDIA_TYPE"),
    )

    // A null options object or a null override both fall through to the provider.
    return options?.advertisingStrategyOverride
        ?: advertisingConfiguration.strategyProvider.strategyForType(playbackType = type)
}

/**
 * Returns true if CSAI can be enabled (i.e. is advertisingConfiguration SSAI invalid?)
 */
internal fun isCSAIEnabled(kodein: DIAware, configuration: Configuration, playbackType: CommonPlaybackType, options: SessionOptions?): Boolean {
    val advertisingStrategy = kodein.getAdvertisingStrategy(configuration, playbackType, options)

    return when (advertisingStrategy) {
        // An SSAI strategy allows CSAI only when no SSAI provider is configured. For example,
        // AutomaticSSAI with a null provider returns true, and every non-SSAI strategy returns
        // true.
        AdvertisingStrategy.ManualSSAI, AdvertisingStrategy.AutomaticSSAI -> configuration.ssaiConfigurationProvider == null
        else -> true
    }
}

/**
 * A null vacUrl and an empty vacUrl both count as disabled.
 */
internal fun AdvertisingConfiguration.isVamDisabled(): Boolean = vacUrl.isNullOrEmpty()
