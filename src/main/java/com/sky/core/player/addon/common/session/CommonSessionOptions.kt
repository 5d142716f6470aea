package com.sky.core.player.addon.common.session

/**
 * Defines the options that should be used to create a session.
 *
 * @property startPositionInMilliseconds Optional position in milliseconds to start playback from
 *  during the main program (if applicable).
 * @property isAdsOnPauseEnabled Boolean flag to indicate whether ads should play when the video
 *   is paused.
 * @property startMuted Specifies whether the session should start muted.
 * @property isPrefetch Boolean indicating that the content playout session is a prefetch request.
 *   Defaults to `false`.
 * @property disableMTPreInit Disables pre-initialisation.
 * @property livePrerollEnabled Enables prerolls on Live playback
 * @property isFrameAdsEnabled Boolean flag to indicate whether frame ads are enabled.
 * @property startingBitrateCap Optional starting bitrate cap.
 * @property preferredAudioTrack Preferred audio track to be used.
 * @property preferredSubtitleLang Preferred subtitle language to be used.
 * @property usesManifestManipulator Boolean flag to indicate whether the viewer is using a manifest manipulator.
 * @property optedOutSdks is the set of sdk flags to be disabled.
 * @property enableMediaTailorPagination is a boolean flag to indicate whether media tailor bulk or paginated
 * @property initialisingSdks is the set of sdk flags which are set to be disabled based on an init response.
 */
public data class CommonSessionOptions(
    val advertisingEnabled: Boolean,
    val startPositionInMilliseconds: Long? = null,
    val isAdsOnPauseEnabled: Boolean,
    val startMuted: Boolean = false,
    val isPrefetch: Boolean = false,
    val disableMTPreInit: Boolean = false,
    val livePrerollEnabled: Boolean = false,
    val isFrameAdsEnabled: Boolean = false,
    val startingBitrateCap: Int? = null,
    val preferredAudioTrack: String? = null,
    val preferredSubtitleLang: String? = null,
    val usesManifestManipulator: Boolean = false,
    val enableMediaTailorPagination: Boolean = false,
    val optedOutSdks: Set<String> = setOf(),
    val initialisingSdks: Set<String> = setOf()
)
