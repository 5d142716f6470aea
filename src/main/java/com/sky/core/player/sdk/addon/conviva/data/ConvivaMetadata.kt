/*
 * Describes the player state reported to Conviva: playback type, playhead, bitrate and frame
 * counts as typed values, and content, ad, track, metrics, device and error details as untyped
 * key-value maps. Implementers must supply every property except trackMetadata. Player and addon
 * error details travel in the nested data classes.
 */
package com.sky.core.player.sdk.addon.conviva.data

import com.sky.core.player.addon.common.playout.CommonPlaybackType

/**
 * Returns information about the current player state for Conviva SDK.
 */
public interface ConvivaMetadata {

    public val playbackType: CommonPlaybackType

    public val playHeadTime: Long

    public val currentBitrateKbps: Int

    public val droppedFrames: Int

    public val renderedFrameRateFps: Int

    public val contentMetadata: Map<String, Any>

    /**
     * The only property with a default body, so an implementer that does not override it reports
     * no track entries.
     */
    public val trackMetadata: Map<String, Any>
        get() = emptyMap()

    public val adMetadata: Map<String, Any>

    public val playbackMetrics: Map<String, Any>

    public val adaptiveTrackSelectionMetadata: Map<String, Any>

    public val playerErrorMetadata: PlayerErrorMetadata

    public data class PlayerErrorMetadata(
        val errorMsg: String,
        val isMuted: Boolean,
        val isFatal: Boolean,
        val errorMetadata: Map<String, Any>,
        val diagnostics: Diagnostics?
    ) {
        /**
         * Nullable in PlayerErrorMetadata, so an error can be reported without transient or
         * recoverable flags.
         */
        data class Diagnostics(
            val isTransient: Boolean,
            val isRecoverable: Boolean,
            val info: String
        )
    }

    /**
     * Null means there is no external display event to report; otherwise it is a single key with
     * its value.
     */
    public val externalDisplayEventMetadata: Pair<String, Any>?

    public val durationChangedMetadata: Map<String, Any>

    public val deviceHealthMetadata: Map<String, Any>

    public val playerInfo: Map<String, Any>

    public val addonErrorMetadata: AddonErrorMetadata

    public data class AddonErrorMetadata(
        val errorMsg: String,
        val adsFailoverMetadata: Map<String, Any>
    )
}
