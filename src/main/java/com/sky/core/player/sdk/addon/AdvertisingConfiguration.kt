/*
 * Groups the advertising settings the advert addon creators read: the VAC URL that gates the
 * automatic paths, the preferred media type, optional client-side and SSAI settings, and the
 * ad-break policy.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyConfiguration
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfiguration

/**
 * Only preferredMediaType and strategyProvider have no defaults; the three timeouts default to
 * DefaultAdvertisingConfigurationTimeOuts constants.
 */
data class AdvertisingConfiguration(
    val vacUrl: String? = null,
    val preferredMediaType: String,
    val strategyProvider: AdvertisingStrategyProvider,
    val vacTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.VAC_DEFAULT_TIMEOUT,
    val freewheelBootstrapTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.FW_BOOTSTRAP_DEFAULT_TIMEOUT,
    val freewheelImpressionTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.FW_IMPRESSION_DEFAULT_TIMEOUT,
    val freewheelConfiguration: FreewheelConfiguration? = null, // Client side freewheel config
    val ssaiConfigurationProvider: SSAIConfigurationProvider? = null, // SSAI (MediaTailor) config
    val adBreakPolicyConfiguration: AdBreakPolicyConfiguration? = null,
)
