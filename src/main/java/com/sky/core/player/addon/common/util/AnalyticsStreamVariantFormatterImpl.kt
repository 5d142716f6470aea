/*
 * Builds a space-separated analytics label for a stream variant. It starts with the streaming
 * provider name. For Harmonic and IStreamPlanet only, it then adds either the event-client-diff
 * marker or the live window size. For H265 only, it ends with an HEVC_ prefix joined directly to
 * the color space. format runs the three StringBuilder extensions in that fixed order on one
 * builder, and appendSpaceIfNeeded adds separators. For example, Harmonic, TwoHours, no diff, SDR
 * and H265 give "HARMONIC 2H HEVC_SDR", while EncodingCom with any codec other than H265 gives
 * just "ENCODING.COM".
 */
package com.sky.core.player.addon.common.util

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ColorSpace
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.VideoCodec
import com.sky.core.player.sdk.shared.model.StreamingProvider
import com.sky.core.player.sdk.shared.model.WindowDuration

class AnalyticsStreamVariantFormatterImpl : AnalyticsStreamVariantFormatter {

    private companion object {
        const val EVENT_CLIENT_DIFF = "EVENT_CLIENT_DIFF"
        const val FINITE_LIVE_WINDOW_EVENT = "EVENT"
        const val HARMONIC_ENCODER_START_EVENT = "ENCODER START"
        const val WINDOW_SIZE_2_MINUTES = "2M"
        const val WINDOW_SIZE_2_HOURS = "2H"
        const val WINDOW_SIZE_4_HOURS = "4H"
        const val WINDOW_SIZE_UNKNOWN = "UNKNOWN"
        const val HEVC_ = "HEVC_"
        const val HDR10 = "HDR10"
        const val HDR10_PLUS = "HDR10+"
        const val DOLBY_VISION = "DOLBYVISION"
        const val SDR = "SDR"
        const val COLOR_SPACE_UNKNOWN = "UNKNOWN"
    }

    /**
     * Returns the built label; the provider segment is never empty, so every later segment is
     * preceded by a space.
     */
    override fun format(
        streamingProvider: StreamingProvider,
        windowDuration: WindowDuration,
        eventClientDiff: Boolean,
        colorSpace: ColorSpace,
        codec: VideoCodec,
    ) = buildString {
        formatStreamingProvider(streamingProvider)
        formatWindowDuration(
            provider = streamingProvider,
            duration = windowDuration,
            eventClientDiff = eventClientDiff,
        )
        formatCodecAndColorSpace(
            codec = codec,
            colorSpace = colorSpace,
        )
    }

    private fun StringBuilder.formatStreamingProvider(provider: StreamingProvider) {
        val streamingProviderString = when (provider) {
            StreamingProvider.Harmonic -> "HARMONIC"
            StreamingProvider.IStreamPlanet -> "ISTREAMPLANET"
            StreamingProvider.EncodingCom -> "ENCODING.COM"
            StreamingProvider.Unknown -> "UNKNOWN"
        }
        append(streamingProviderString)
    }

    private fun StringBuilder.formatWindowDuration(
        provider: StreamingProvider,
        duration: WindowDuration,
        eventClientDiff: Boolean,
    ) {
        // eventClientDiff takes precedence over the window duration: when it is true, the duration
        // is ignored entirely.
        when (provider) {
            StreamingProvider.Harmonic,
            StreamingProvider.IStreamPlanet -> {
                if (eventClientDiff) {
                    appendSpaceIfNeeded()
                    append(EVENT_CLIENT_DIFF)
                } else {
                    formatFiniteLiveWindowDuration(provider, duration)
                }
            }
            else -> {
                // no-op - window size only applies to Harmonic and iStreamPlanet
            }
        }
    }

    private fun StringBuilder.formatFiniteLiveWindowDuration(
        provider: StreamingProvider,
        duration: WindowDuration,
    ) {
        val finiteLiveWindowDurationString = when (duration) {
            WindowDuration.Unknown -> WINDOW_SIZE_UNKNOWN
            WindowDuration.TwoMinutes -> WINDOW_SIZE_2_MINUTES
            WindowDuration.TwoHours -> WINDOW_SIZE_2_HOURS
            WindowDuration.FourHours -> WINDOW_SIZE_4_HOURS
            // FullEvent maps to a provider-specific label; formatWindowDuration only passes
            // Harmonic or IStreamPlanet here, so the throwing branch is not taken on that path.
            WindowDuration.FullEvent -> when (provider) {
                StreamingProvider.Harmonic -> HARMONIC_ENCODER_START_EVENT
                StreamingProvider.IStreamPlanet -> FINITE_LIVE_WINDOW_EVENT
                else -> throw IllegalStateException("Unable to format stream variant (this is definitely a bug)")
            }
        }
        appendSpaceIfNeeded()
        append(finiteLiveWindowDurationString)
    }

    private fun StringBuilder.formatCodecAndColorSpace(
        codec: VideoCodec,
        colorSpace: ColorSpace,
    ) {
        when (codec) {
            VideoCodec.H265 -> {
                appendSpaceIfNeeded()
                // HEVC_ has no trailing space, so the color space is appended directly; for
                // example, H265 with HDR10Plus gives HEVC_HDR10+, and any unlisted color space
                // becomes UNKNOWN.
                append(HEVC_)
                val colorSpaceString = when (colorSpace) {
                    ColorSpace.HDR10 -> HDR10
                    ColorSpace.HDR10Plus -> HDR10_PLUS
                    ColorSpace.DolbyVision -> DOLBY_VISION
                    ColorSpace.SDR -> SDR
                    else -> COLOR_SPACE_UNKNOWN
                }
                append(colorSpaceString)
            }
            else -> {
                // no-op - color spaces are only applicable to H265
            }
        }
    }

    /**
     * Adds a separator only when the builder already holds text, so no segment starts with a
     * leading space.
     */
    private fun StringBuilder.appendSpaceIfNeeded() {
        if (isNotEmpty()) append(" ")
    }
}
