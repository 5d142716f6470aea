/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * settings of one playback. The engine stand-in applies those that stock media3 has (buffers,
 * initial bitrate, adaptive selection, tunnelling, frame rate, HTTP client, audio focus, minimum
 * quality, the video quality selector's resolution cap); the others belong to helio's own player
 * and are kept but not acted on.
 */
package com.comcast.helio.api.player

import android.content.Context
import androidx.media3.common.TrackSelectionParameters
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import okhttp3.OkHttpClient

data class PlayerSettings(
    /** Media to buffer before playback starts, in ms. */
    val initialBufferMs: Int = 2_500,
    /** 0 live, 1 VOD (helio's buffering profiles). */
    val bufferingStrategy: Int = 1,
    val initialBitrate: Int? = null,
    val adaptiveTrackSelectionBandwidthFraction: Float? = null,
    val tunnelingEnabled: Boolean = false,
    val enableEac3: Boolean = true,
    val enable60fps: Boolean = true,
    val customHttpClient: OkHttpClient? = null,
    val stallThresholdMs: Long? = null,
    val bufferMultiplier: Float = 1.0f,
    val showEventStreams: Boolean = false,
    val deriveFromScte35: Boolean = false,
    val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = false,
    val disableErrorRetryForAdSource: Boolean = false,
    val textTrackFormatType: Any? = null,
    /** Languages whose text tracks are left out when not supported (carried; not applied by the stand-in). */
    val filterTextTrackUnsupportedLanguages: List<String> = emptyList(),
    val disableH264DecoderFallback: Boolean = false,
    val disableFullNetworkSpeedCheck: Boolean = false,
    val dashManifestPatcher: DashManifestPatcher? = null,
    val prefetchBitrateSelector: Any? = null,
    val initialLatencySamples: Any? = null,
    val initialBandwidthSamples: Any? = null,
    val videoQualitySelector: Any? = null,
    val vodPlaybackSpeedConfiguration: Any? = null,
    val useCachedAllocator: Boolean = false,
    val useDynamicLivePlaybackRate: Boolean = false,
    val usePanicMode: Boolean = false,
    val requestTimeOutInMilliSeconds: Long? = null,
    val useDynamicBookmark: Boolean = false,
    val optimiseLiveBitrateSwitches: Boolean = false,
    val parallelAudioTrackCount: Int? = null,
    val useParallelChunkDownload: Boolean = false,
    val handleAudioFocus: Boolean = true,
    val minVideoQualityCapFactory: ((Context) -> TrackSelectionParameters)? = null,
    val numberOfMetadataRenderers: Int = 1,
    /** Media to keep buffered while playing, in ms. */
    val streamMinimumBufferMs: Int? = null,
    val minDurationForQualityIncreaseMs: Int? = null,
    val maxDurationForQualityDecreaseMs: Int? = null,
    val minDurationToRetainAfterDiscardMs: Int? = null,
)
