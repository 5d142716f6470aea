package com.solroria.common.models

import com.solroria.common.constants.AdLevel
import com.solroria.common.constants.AuthProvider
import com.solroria.common.constants.CdnTokenAuthService
import com.solroria.common.constants.DeviceKind
import com.solroria.common.constants.DrmTokenAuthService
import com.solroria.common.constants.LogLevel
import com.solroria.common.constants.PollDataSourcesLevel

/**
 * class that stores state of player's vars
 */
open class PlayerVars(
    var initialBitrate: Int? = null,
    var reserveMaxBitrate: Boolean = DEFAULT_RESERVE_MAX_BITRATE,
    var reserveBitrateIndex: Int = DEFAULT_RESERVE_BITRATE_INDEX,
    var providerId: String? = null,
    var resource: String? = null,
    var token: String? = null,
    var drmToken: String? = null,
    var cdnShortToken: String? = null,
    var drmShortToken: String? = null,
    var startTime: Int = DEFAULT_START_TIME,
    var sourceUrl: String? = null,
    var logLevel: LogLevel? = LogLevel.fromOrdinal(DEFAULT_LOG_LEVEL),
    var autoPlay: Boolean = DEFAULT_AUTO_PLAY,
    var liveDistanceThreshold: Int = DEFAULT_LIVE_DISTANCE_THRESHOLD,
    var enableConviva: Boolean = DEFAULT_ENABLE_CONVIVA,
    var touchstone: Boolean = DEFAULT_TOUCHSTONE,
    var touchstoneUrl: String? = null,
    var convivaCid: String? = null,
    var convivaAppName: String? = null,
    var convivaAppVersion: String? = null,
    var mvpd: String? = null,
    var qos: Boolean = DEFAULT_QOS,
    var adLevel: AdLevel = AdLevel.fromOrdinal(DEFAULT_AD_LEVEL),
    var adSettings: AdSettings = AdSettings(),
    var stationValue: String = DEFAULT_STATION_VALUE,
    var specialMidrolls: Boolean = DEFAULT_SPECIAL_MIDROLLS,
    var vmapRetryCount: Int = DEFAULT_VMAP_RETRY_COUNT,
    var vmapRetryDelay: Int = DEFAULT_VMAP_RETRY_DELAY,
    var vmapWrapperLimit: Int = DEFAULT_VMAP_WRAPPER_LIMIT,
    var maxAdDistance: Int = DEFAULT_MAX_AD_DISTANCE,
    var fatalErrorRetryMax: Int = DEFAULT_FATAL_ERROR_RETRY_MAX,
    var leapPollInterval: Int = DEFAULT_LEAP_POLL_INTERVAL,
    var isSSL: Boolean = DEFAULT_IS_SSL,
    var cdnTokenAuthService: CdnTokenAuthService = CdnTokenAuthService.fromString(DEFAULT_CDN_TOKEN_AUTH_SERVICE),
    var drmTokenAuthService: DrmTokenAuthService = DrmTokenAuthService.fromString(DEFAULT_DRM_TOKEN_AUTH_SERVICE),
    var cdnTokenAuthEndpoint: String = DEFAULT_CDN_TOKEN_AUTH_ENDPOINT,
    var drmTokenAuthEndpoint: String = DEFAULT_DRM_TOKEN_AUTH_ENDPOINT,
    var cdnTokenAuthEndpointVersion: String = DEFAULT_CDN_TOKEN_AUTH_ENDPOINT_VERSION,
    var drmTokenAuthEndpointVersion: String = DEFAULT_DRM_TOKEN_AUTH_ENDPOINT_VERSION,
    var pollDataSourcesLevel: PollDataSourcesLevel = PollDataSourcesLevel.fromString(DEFAULT_POLL_DATA_SOURCES_LEVEL),
    var authProvider: AuthProvider = AuthProvider.fromString(DEFAULT_AUTH_PROVIDER),
    var entitlementDelegateTimeout: Int = DEFAULT_ENTITLEMENT_DELEGATE_TIMEOUT,
    var drmLicenseServerUrl: String = DEFAULT_DRM_LICENSE_SERVER_URL,
    var viewerId: String? = null,
    var application: String? = null,
    var daiType: DAIType = DEFAULT_DAI_TYPE,
    var platform: String = DEFAULT_PLATFORM,
    var provider: String = DEFAULT_PROVIDER,
    var adBreakStartTimeTolerance: Int = DEFAULT_AD_BREAK_START_TIME_TOLERANCE,
    var suppressClickThrough: Boolean = DEFAULT_SUPPRESS_CLICK_THROUGH,
    var vodAsset: Boolean = DEFAULT_VOD_ASSET,
    var enableVam: Boolean = DEFAULT_ENABLE_VAM,
    var vamIpv6: Boolean = DEFAULT_VAM_IPV6,
    var generateRandomScteIdentifier: Boolean = DEFAULT_GENERATE_RANDOM_SCTE_IDENTIFIER,
    var offlinePersistentContentKey: String? = null,
    var useCachedVmapTimerDuration: Int = DEFAULT_USE_CACHED_VMAP_TIMER_DURATON,
    var defaultAudioLanguageCode: LanguageNameCode? = null,
    var defaultSubtitleLanguageCode: LanguageNameCode? = null,
    var playbackPollTime: Long = DEFAULT_PLAYBACK_POLL_TIME,
    var stallInterval: Long = DEFAULT_STALL_INTERVAL,
    var stallCountMax: Int = DEFAULT_STALL_COUNT_MAX,
    var useBuiltInControls: Boolean = DEFAULT_USE_BUILT_IN_CONTROLS,
    var adControlsEnabled: Boolean = DEFAULT_AD_CONTROLS_ENABLED,
    var device: String = DEFAULT_DEVICE,
    var deviceModel: String = DEFAULT_DEVICE_MODEL,
    var mediaRequestTimeoutInterval: Int = DEFAULT_MEDIA_REQUEST_TIMEOUT_INTERVAL,
    var ignoredSCTEAdMessageTypes: Array<String> = DEFAULT_IGNORED_SCTE_AD_MESSAGE_TYPES,
    var allowDPIAdCues: Boolean = DEFAULT_ALLOW_DPI_AD_CUES,
    var bufferOptions: BufferOptions = DEFAULT_BUFFER_OPTIONS
) {

    // Builds a new settings object from two, giving priority to the receiver. For each field it
    // handles, the receiver's value is kept unless it is null or equal to its companion default;
    // in that case the argument's value is taken. A value equal to the default therefore counts as
    // unset, so the receiver cannot force a default back over a non-default argument value.
    // Example: a receiver startTime of 0 and an argument startTime of 30 give 30, while a receiver
    // of 10 and an argument of 30 give 10. Neither input is modified.
    fun mergePlayerVars(playerVars: PlayerVars?): PlayerVars {
        // When the argument is null, the elvis at the end returns this itself, not a copy, so the
        // caller then holds the same instance and later changes to the result also change the
        // receiver. Inside the block the parameter is used directly; it is not a var, so it is
        // smart-cast to non-null.
        return playerVars?.let {
            // Starts from a freshly constructed object, so any field the merge does not assign
            // keeps its constructor default rather than either input's value.
            val result = PlayerVars()
            // Nullable fields merge by elvis: a non-null receiver value wins, even an empty one,
            // and otherwise the argument's value is used, which may itself be null.
            result.initialBitrate = initialBitrate ?: playerVars.initialBitrate
            // Non-null fields use the companion default as the unset marker. Here the default is
            // false, so a receiver of false and an argument of true give true, while a receiver of
            // true always wins.
            result.reserveMaxBitrate =
                if (reserveMaxBitrate == DEFAULT_RESERVE_MAX_BITRATE) playerVars.reserveMaxBitrate else reserveMaxBitrate
            result.reserveBitrateIndex =
                if (reserveBitrateIndex == DEFAULT_RESERVE_BITRATE_INDEX) playerVars.reserveBitrateIndex else reserveBitrateIndex
            result.providerId = providerId ?: playerVars.providerId
            result.resource = resource ?: playerVars.resource
            result.token = token ?: playerVars.token
            result.drmToken = drmToken ?: playerVars.drmToken
            result.cdnShortToken = cdnShortToken ?: playerVars.cdnShortToken
            result.drmShortToken = drmShortToken ?: playerVars.drmShortToken
            result.startTime = if (startTime == DEFAULT_START_TIME) playerVars.startTime else startTime
            result.sourceUrl = sourceUrl ?: playerVars.sourceUrl
            // The default is rebuilt through LogLevel.fromOrdinal on every merge and compared by
            // equality. A receiver logLevel that differs from that result is kept, including null
            // when the rebuilt default is not null.
            result.logLevel =
                if (logLevel == LogLevel.fromOrdinal(DEFAULT_LOG_LEVEL)) playerVars.logLevel else logLevel
            // The default here is true, so the rule flips: a receiver of false always wins, and a
            // receiver of true takes whatever the argument holds.
            result.autoPlay = if (autoPlay == DEFAULT_AUTO_PLAY) playerVars.autoPlay else autoPlay
            result.liveDistanceThreshold =
                if (liveDistanceThreshold == DEFAULT_LIVE_DISTANCE_THRESHOLD) playerVars.liveDistanceThreshold else liveDistanceThreshold
            result.enableConviva =
                if (enableConviva == DEFAULT_ENABLE_CONVIVA) playerVars.enableConviva else enableConviva
            result.touchstone =
                if (touchstone == DEFAULT_TOUCHSTONE) playerVars.touchstone else touchstone
            result.touchstoneUrl = touchstoneUrl ?: playerVars.touchstoneUrl
            result.convivaCid = convivaCid ?: playerVars.convivaCid
            result.convivaAppName = convivaAppName ?: playerVars.convivaAppName
            result.convivaAppVersion = convivaAppVersion ?: playerVars.convivaAppVersion
            result.mvpd = mvpd ?: playerVars.mvpd
            result.qos = if (qos == DEFAULT_QOS) playerVars.qos else qos
            // Enum-typed settings are compared against the value their constructor default is
            // built from, here via AdLevel.fromOrdinal, so the check follows DEFAULT_AD_LEVEL if
            // that constant changes.
            result.adLevel =
                if (adLevel == AdLevel.fromOrdinal(DEFAULT_AD_LEVEL)) playerVars.adLevel else adLevel
            // Ad settings are not picked whole. The receiver's AdSettings merges with the
            // argument's through its own merge method, and that result is stored.
            result.adSettings = adSettings.mergeAdSettings(playerVars.adSettings)
            result.stationValue =
                if (stationValue == DEFAULT_STATION_VALUE) playerVars.stationValue else stationValue
            result.specialMidrolls =
                if (specialMidrolls == DEFAULT_SPECIAL_MIDROLLS) playerVars.specialMidrolls else specialMidrolls
            result.vmapRetryCount =
                if (vmapRetryCount == DEFAULT_VMAP_RETRY_COUNT) playerVars.vmapRetryCount else vmapRetryCount
            result.vmapRetryDelay =
                if (vmapRetryDelay == DEFAULT_VMAP_RETRY_DELAY) playerVars.vmapRetryDelay else vmapRetryDelay
            result.vmapWrapperLimit =
                if (vmapWrapperLimit == DEFAULT_VMAP_WRAPPER_LIMIT) playerVars.vmapWrapperLimit else vmapWrapperLimit
            result.maxAdDistance =
                if (maxAdDistance == DEFAULT_MAX_AD_DISTANCE) playerVars.maxAdDistance else maxAdDistance
            result.fatalErrorRetryMax =
                if (fatalErrorRetryMax == DEFAULT_FATAL_ERROR_RETRY_MAX) playerVars.fatalErrorRetryMax else fatalErrorRetryMax
            result.leapPollInterval =
                if (leapPollInterval == DEFAULT_LEAP_POLL_INTERVAL) playerVars.leapPollInterval else leapPollInterval
            result.isSSL = if (isSSL == DEFAULT_IS_SSL) playerVars.isSSL else isSSL
            // The service enums are resolved from their default strings on each call and compared
            // by equality, so only a receiver holding a different constant overrides the argument.
            result.cdnTokenAuthService =
                if (cdnTokenAuthService == CdnTokenAuthService.fromString(DEFAULT_CDN_TOKEN_AUTH_SERVICE)) playerVars.cdnTokenAuthService else cdnTokenAuthService
            result.drmTokenAuthService =
                if (drmTokenAuthService == DrmTokenAuthService.fromString(DEFAULT_DRM_TOKEN_AUTH_SERVICE)) playerVars.drmTokenAuthService else drmTokenAuthService
            result.cdnTokenAuthEndpoint =
                if (cdnTokenAuthEndpoint == DEFAULT_CDN_TOKEN_AUTH_ENDPOINT) playerVars.cdnTokenAuthEndpoint else cdnTokenAuthEndpoint
            result.drmTokenAuthEndpoint =
                if (drmTokenAuthEndpoint == DEFAULT_DRM_TOKEN_AUTH_ENDPOINT) playerVars.drmTokenAuthEndpoint else drmTokenAuthEndpoint
            result.cdnTokenAuthEndpointVersion =
                if (cdnTokenAuthEndpointVersion == DEFAULT_CDN_TOKEN_AUTH_ENDPOINT_VERSION) playerVars.cdnTokenAuthEndpointVersion else cdnTokenAuthEndpointVersion
            result.drmTokenAuthEndpointVersion =
                if (drmTokenAuthEndpointVersion == DEFAULT_DRM_TOKEN_AUTH_ENDPOINT_VERSION) playerVars.drmTokenAuthEndpointVersion else drmTokenAuthEndpointVersion
            // The same rule holds for the poll level: the default is resolved through
            // PollDataSourcesLevel.fromString, and only a receiver holding a different level is
            // kept.
            result.pollDataSourcesLevel =
                if (pollDataSourcesLevel == PollDataSourcesLevel.fromString(
                        DEFAULT_POLL_DATA_SOURCES_LEVEL
                    )
                ) playerVars.pollDataSourcesLevel else pollDataSourcesLevel
            result.authProvider =
                if (authProvider == AuthProvider.fromString(DEFAULT_AUTH_PROVIDER)) playerVars.authProvider else authProvider
            result.entitlementDelegateTimeout =
                if (entitlementDelegateTimeout == DEFAULT_ENTITLEMENT_DELEGATE_TIMEOUT) playerVars.entitlementDelegateTimeout else entitlementDelegateTimeout
            result.drmLicenseServerUrl =
                if (drmLicenseServerUrl == DEFAULT_DRM_LICENSE_SERVER_URL) playerVars.drmLicenseServerUrl else drmLicenseServerUrl
            result.viewerId = viewerId ?: playerVars.viewerId
            result.application = application ?: playerVars.application
            result.daiType = if (daiType == DEFAULT_DAI_TYPE) playerVars.daiType else daiType
            // The platform default comes from the device detected when the companion was
            // initialized, so a receiver built on the same device without an explicit platform
            // defers to the argument.
            result.platform = if (platform == DEFAULT_PLATFORM) playerVars.platform else platform
            result.provider =
                if (provider == DEFAULT_PROVIDER) playerVars.provider else provider
            result.adBreakStartTimeTolerance =
                if (adBreakStartTimeTolerance == DEFAULT_AD_BREAK_START_TIME_TOLERANCE) playerVars.adBreakStartTimeTolerance else adBreakStartTimeTolerance
            result.suppressClickThrough =
                if (suppressClickThrough == DEFAULT_SUPPRESS_CLICK_THROUGH) playerVars.suppressClickThrough else suppressClickThrough
            result.vodAsset = if (vodAsset == DEFAULT_VOD_ASSET) playerVars.vodAsset else vodAsset
            result.enableVam = if (enableVam == DEFAULT_ENABLE_VAM) playerVars.enableVam else enableVam
            result.vamIpv6 = if (vamIpv6 == DEFAULT_VAM_IPV6) playerVars.vamIpv6 else vamIpv6
            result.generateRandomScteIdentifier =
                if (generateRandomScteIdentifier == DEFAULT_GENERATE_RANDOM_SCTE_IDENTIFIER) playerVars.generateRandomScteIdentifier else generateRandomScteIdentifier
            result.offlinePersistentContentKey =
                offlinePersistentContentKey ?: playerVars.offlinePersistentContentKey
            result.useCachedVmapTimerDuration =
                if (useCachedVmapTimerDuration == DEFAULT_USE_CACHED_VMAP_TIMER_DURATON) playerVars.useCachedVmapTimerDuration else useCachedVmapTimerDuration
            result.defaultAudioLanguageCode =
                defaultAudioLanguageCode ?: playerVars.defaultAudioLanguageCode
            result.defaultSubtitleLanguageCode =
                defaultSubtitleLanguageCode ?: playerVars.defaultSubtitleLanguageCode
            // Long-typed fields compare against Long defaults. Example: a receiver stallInterval
            // of 15000 and an argument of 20000 give 20000, while a receiver of 10000 keeps 10000.
            result.stallInterval =
                if (stallInterval == DEFAULT_STALL_INTERVAL) playerVars.stallInterval else stallInterval
            result.stallCountMax =
                if (stallCountMax == DEFAULT_STALL_COUNT_MAX) playerVars.stallCountMax else stallCountMax
            result.useBuiltInControls =
                if (useBuiltInControls == DEFAULT_USE_BUILT_IN_CONTROLS) playerVars.useBuiltInControls else useBuiltInControls
            result.adControlsEnabled =
                if (adControlsEnabled == DEFAULT_AD_CONTROLS_ENABLED) playerVars.adControlsEnabled else adControlsEnabled
            result.device = if (device == DEFAULT_DEVICE) playerVars.device else device
            result.deviceModel =
                if (deviceModel == DEFAULT_DEVICE_MODEL) playerVars.deviceModel else deviceModel
            result.playbackPollTime =
                if (playbackPollTime == DEFAULT_PLAYBACK_POLL_TIME) playerVars.playbackPollTime else playbackPollTime
            // Arrays are compared with contentEquals because == on arrays checks identity. Any
            // empty receiver array therefore counts as unset, and the chosen array reference is
            // shared by the result, not copied.
            result.ignoredSCTEAdMessageTypes =
                if (ignoredSCTEAdMessageTypes.contentEquals(DEFAULT_IGNORED_SCTE_AD_MESSAGE_TYPES)) playerVars.ignoredSCTEAdMessageTypes else ignoredSCTEAdMessageTypes
            result.allowDPIAdCues =
                if (allowDPIAdCues == DEFAULT_ALLOW_DPI_AD_CUES) playerVars.allowDPIAdCues else allowDPIAdCues
            result.mediaRequestTimeoutInterval =
                if (mediaRequestTimeoutInterval == DEFAULT_MEDIA_REQUEST_TIMEOUT_INTERVAL) playerVars.mediaRequestTimeoutInterval else mediaRequestTimeoutInterval
            // This check relies on BufferOptions's equals, so a receiver still holding the shared
            // default instance always defers to the argument.
            result.bufferOptions =
                if (bufferOptions == DEFAULT_BUFFER_OPTIONS) playerVars.bufferOptions else bufferOptions
            // The new object is the value of let, and so the method's return value whenever the
            // argument is non-null.
            result
        } ?: this
    }

    // These constants do double duty. They are the constructor defaults and also the markers
    // mergePlayerVars uses to decide whether a field was set. Changing one therefore changes both
    // what a new object holds and which values a merge lets the argument override.
    companion object {
        const val DEFAULT_RESERVE_MAX_BITRATE = false
        const val DEFAULT_RESERVE_BITRATE_INDEX = 1
        const val DEFAULT_START_TIME = 0
        /**
         * This ordinal is handed to LogLevel.fromOrdinal both for the constructor default and for
         * the merge comparison.
         */
        const val DEFAULT_LOG_LEVEL = 2
        const val DEFAULT_AUTO_PLAY = true
        const val DEFAULT_LIVE_DISTANCE_THRESHOLD = 45
        const val DEFAULT_ENABLE_CONVIVA = true
        const val DEFAULT_TOUCHSTONE = false
        const val DEFAULT_QOS = false
        const val DEFAULT_AD_LEVEL = 0
        /**
         * The merge treats a stationValue equal to this string as unset.
         */
        const val DEFAULT_STATION_VALUE = "XXXX"
        const val DEFAULT_SPECIAL_MIDROLLS = true
        const val DEFAULT_VMAP_RETRY_COUNT = 3
        const val DEFAULT_VMAP_RETRY_DELAY = 1000
        const val DEFAULT_VMAP_WRAPPER_LIMIT = 5
        const val DEFAULT_MAX_AD_DISTANCE = 600
        const val DEFAULT_FATAL_ERROR_RETRY_MAX = 3
        const val DEFAULT_LEAP_POLL_INTERVAL = 60
        const val DEFAULT_IS_SSL = false
        /**
         * This string is passed through CdnTokenAuthService.fromString for both the constructor
         * default and the merge check. The next line does the same for DrmTokenAuthService.
         */
        const val DEFAULT_CDN_TOKEN_AUTH_SERVICE = "nbcsg"
        const val DEFAULT_DRM_TOKEN_AUTH_SERVICE = "nbcsg"
        const val DEFAULT_CDN_TOKEN_AUTH_ENDPOINT = "https://tokens.media-services.example"
        const val DEFAULT_DRM_TOKEN_AUTH_ENDPOINT = "https://tokens.media-services.example"
        const val DEFAULT_CDN_TOKEN_AUTH_ENDPOINT_VERSION = "v1"
        const val DEFAULT_DRM_TOKEN_AUTH_ENDPOINT_VERSION = "v1"
        const val DEFAULT_POLL_DATA_SOURCES_LEVEL = "liveOnly"
        const val DEFAULT_AUTH_PROVIDER = "adobe-pass"
        const val DEFAULT_ENTITLEMENT_DELEGATE_TIMEOUT = 30
        /**
         * A receiver whose license URL is exactly this string defers to the argument's URL in a
         * merge.
         */
        const val DEFAULT_DRM_LICENSE_SERVER_URL =
            "https://widevine.license.istreamplanet.com/widevine/api/license"
        /**
         * This is not const because an enum constant cannot be a compile-time constant.
         */
        val DEFAULT_DAI_TYPE = DAIType.ALL
        /**
         * This value is computed once, when the companion is initialized. If
         * DeviceKind.thisDeviceKind is null at that moment, the default is an empty string, and as
         * a val it keeps that value from then on.
         */
        val DEFAULT_PLATFORM: String = DeviceKind.thisDeviceKind?.platform ?: ""
        const val DEFAULT_PROVIDER = "playmaker csai"
        const val DEFAULT_AD_BREAK_START_TIME_TOLERANCE = 5
        const val DEFAULT_SUPPRESS_CLICK_THROUGH = false
        const val DEFAULT_VOD_ASSET = false
        const val DEFAULT_ENABLE_VAM = false
        const val DEFAULT_VAM_IPV6 = false
        const val DEFAULT_GENERATE_RANDOM_SCTE_IDENTIFIER = false
        const val DEFAULT_USE_CACHED_VMAP_TIMER_DURATON = 300
        const val DEFAULT_PLAYBACK_POLL_TIME = 200L
        const val DEFAULT_USE_BUILT_IN_CONTROLS = false
        const val DEFAULT_AD_CONTROLS_ENABLED = false
        const val DEFAULT_STALL_INTERVAL = 15000L
        const val DEFAULT_STALL_COUNT_MAX = 3
        /**
         * Because the device defaults are empty strings, a receiver with an empty device or model
         * always takes the argument's value in a merge.
         */
        const val DEFAULT_DEVICE = ""
        const val DEFAULT_DEVICE_MODEL = ""
        const val DEFAULT_MEDIA_REQUEST_TIMEOUT_INTERVAL = 5
        /**
         * This is a single empty array instance. The merge uses contentEquals, so any other empty
         * array is treated the same as this one.
         */
        val DEFAULT_IGNORED_SCTE_AD_MESSAGE_TYPES = arrayOf<String>()
        const val DEFAULT_ALLOW_DPI_AD_CUES = true
        /**
         * One instance is shared by every PlayerVars built without an explicit bufferOptions, so
         * all such objects reference the same BufferOptions.
         */
        val DEFAULT_BUFFER_OPTIONS = BufferOptions()
    }
}
