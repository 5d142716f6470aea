/*
 * Derives player settings from session options. The initial buffer uses the session's minimum when
 * one is set, or else a default for the playback type. The other functions report whether a given
 * flag is in the session's adaptive bitrate feature flags.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.player.VodPlaybackSpeedConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateStrategyFeatureFlags.*
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlaybackType.*
import com.sky.core.player.sdk.data.SessionOptions

internal object PlayerSettingOptions {

    internal fun SessionOptions.getInitialBufferSetting(type: PlaybackType): Int {
        val sessionMinimumBuffer = minimumBufferDurationToBeginPlayback
        // A session value overrides every type, while a null one gives, for example, 4000 for
        // Linear and 2500 for VOD.
        return if (sessionMinimumBuffer != null) {
            sessionMinimumBuffer
        } else {
            when (type) {
                VOD, FullEventReplay, Clip, Preview -> 2500
                SingleLiveEvent, Linear, Download -> 4000
            }
        }
    }

    /**
     * Always 2, whatever the session options hold.
     */
    internal fun SessionOptions.numberOfMetadataRenderers(): Int = 2

    internal fun SessionOptions.getVodPlaybackSpeedConfiguration (): VodPlaybackSpeedConfiguration? =
        if (adaptiveBitrateStrategyFeatureFlags.contains(VOD_PLAYBACK_RATE)) {
            // A default configuration is produced only when VOD_PLAYBACK_RATE is flagged,
            // otherwise null.
            VodPlaybackSpeedConfiguration()
        } else {
            null
        }

    internal fun SessionOptions.optimiseLiveBitrateSwitches(): Boolean =
        adaptiveBitrateStrategyFeatureFlags.contains(OPTIMISE_LIVE_BITRATE_SWITCHES)

    internal fun SessionOptions.useCachedAllocator(): Boolean =
        adaptiveBitrateStrategyFeatureFlags.contains(DYNAMIC_BUFFER_SIZE)

    internal fun SessionOptions.useDynamicBookmark(): Boolean =
        adaptiveBitrateStrategyFeatureFlags.contains(DYNAMIC_BOOKMARK)

    internal fun SessionOptions.useDynamicLivePlaybackRate(): Boolean =
        adaptiveBitrateStrategyFeatureFlags.contains(DYNAMIC_LIVE_PLAYBACK_RATE)

    internal fun SessionOptions.usePanicMode(): Boolean =
        adaptiveBitrateStrategyFeatureFlags.contains(PANIC_MODE)

    internal fun SessionOptions.useParallelChunkDownload(): Boolean =
        adaptiveBitrateStrategyFeatureFlags.contains(PARALLEL_CHUNK_DOWNLOAD)
}
