package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.AdvertisingStrategyProvider
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyConfiguration
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.sdk.common.DrmSecurityLevelMode
import com.sky.core.player.sdk.playerController.PlayerControllerManager
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import okhttp3.OkHttpClient

/**
 * The SDK's configuration, given to CoreSDK.register: the client, logging and DRM level at
 * construction, the rest (addons, ads, buffering, remote configuration, device capabilities) set
 * on the instance before registering.
 */
class Configuration(
    val clientInformation: ClientInformation,
    val drmSecurityLevelModeOverride: DrmSecurityLevelMode? = null,
    val loggingConfiguration: LoggingConfiguration = LoggingConfiguration(LogLevel.None),
) {
    var clientName: String = ""
    var applicationData: ApplicationData? = null

    /** How long the player may buffer before the session fails (0: no limit). */
    var bufferingLimitInMilliseconds: Long = 0L
    var playerControllerManagerConfig: PlayerControllerManager.Config? = null
    var okHttpClient: OkHttpClient? = null
    var addonConfigurations: List<AddonConfiguration> = emptyList()
    var vacConfiguration: VacConfiguration? = null
    var ssaiConfigurationProvider: SSAIConfigurationProvider? = null
    var adBreakPolicyConfiguration: AdBreakPolicyConfiguration? = null

    /** Chooses client-side or server-side ads per playback type. */
    var advertisingStrategyProvider: AdvertisingStrategyProvider = AdvertisingStrategyProvider { AdvertisingStrategy.None }
    var remoteConfigSettings: RemoteConfigSettings? = null
    var analyticsEventsSamplingMilliseconds: Long = DEFAULT_ANALYTICS_SAMPLING_MS

    /** Device capability lists as JSON (see CachingDeviceCapabilityOverrideChecker), or null for the bundled ones. */
    var deviceCapabilities: String? = null

    /** Video quality caps per DRM security level and HDCP version. */
    var drmCapabilityVideoCaps: List<VideoQualityCap.DrmCapabilityVideoQualityCap> = emptyList()

    val drmSecurityLevelMode: DrmSecurityLevelMode
        get() = drmSecurityLevelModeOverride ?: DrmSecurityLevelMode.AUTOMATIC

    fun getAdvertisingConfiguration(preferredMediaType: String): AdvertisingConfiguration =
        AdvertisingConfiguration(
            vacUrl = vacConfiguration?.baseUrl,
            preferredMediaType = preferredMediaType,
            strategyProvider = advertisingStrategyProvider,
            ssaiConfigurationProvider = ssaiConfigurationProvider,
            adBreakPolicyConfiguration = adBreakPolicyConfiguration,
        )

    private companion object {
        const val DEFAULT_ANALYTICS_SAMPLING_MS = 30_000L
    }
}
