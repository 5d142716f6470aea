/*
 * Works out which stream URL variant, meaning which DVR window duration, the primary and backup
 * endpoints of a playout response should play in default, extended and infinite window modes. Each
 * resolver parses a URL into LegacyStreamVariantData, tries to convert it to the wanted window
 * duration, and returns null when it cannot. The primary stream then falls back to the default
 * variant, which leaves the URL unchanged. Backups get a default list plus a nullable
 * mode-specific list, and both are passed to withResolvedVariants.
 */
package com.sky.core.player.sdk.sessionController.streamvariant

import com.sky.core.player.addon.common.LegacyStreamVariantData
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.shared.model.WindowDuration
import com.sky.core.player.sdk.util.UrlUtil

class LegacyStreamVariantResolver(
    urlUtil: UrlUtil
) : BaseStreamVariantResolver(urlUtil) {

    /**
     * Tag used for every CvLog message written by this resolver.
     */
    override val tag: String = "LegacyStreamVariantResolver"

    /**
     * Never rewrites the URL: originalUrl and url are the same string, and the window duration is
     * whatever the parser read from that URL. This is the fallback whenever a mode-specific
     * resolver returns null.
     */
    private fun resolveDefaultVariant(
        url: String,
        assetType: PlaybackType
    ): ResolvedVariantInfo {
        val data = LegacyStreamVariantData.fromURL(
            url = url,
            playbackType = assetType.toCommon()
        )
        return ResolvedVariantInfo(
            vanillaUrl = url,
            resolvedUrl = url,
            streamingProvider = data.toStreamingProvider(),
            windowDuration = data.windowDuration
        )
    }

    /**
     * Returns null, so callers can fall back, in three cases: no extended duration can be guessed,
     * the parsed provider is EncodingCom or Unknown, or the conversion cannot switch durations.
     */
    private fun resolveExtendedWindowVariant(
        url: String,
        assetType: PlaybackType
    ): ResolvedVariantInfo? {
        val desiredWindowDuration = guessDesiredExtendedWindowDuration(
            streamUrl = url,
            playbackType = assetType
        )

        if (desiredWindowDuration == null) {
            CvLog.i(tag) {
                "Unable to determine an extended window duration for $assetType stream: $url"
            }
            return null
        }

        val streamVariantInfo = LegacyStreamVariantData.fromURL(
            url = url,
            playbackType = assetType.toCommon()
        )

        // These two parsed kinds are rejected before any conversion is attempted, whatever
        // duration was guessed.
        if(streamVariantInfo is LegacyStreamVariantData.EncodingCom ||
            streamVariantInfo is LegacyStreamVariantData.Unknown){
            return null
        }

        val desiredExtendedWindowVariantUrl = streamVariantInfo.convertTo(desiredWindowDuration)

        // If the stream already has the desired duration, the converted URL is accepted even when
        // it equals the original. If the durations differ and convertTo returned the same URL, the
        // conversion had no effect and the variant is refused.
        if (streamVariantInfo.windowDuration != desiredWindowDuration) {
            // the variant at ordinal 4, or one whose url does not change on conversion, cannot be switched
            if (streamVariantInfo.windowDuration.ordinal == 4 ||
                desiredExtendedWindowVariantUrl == streamVariantInfo.url) {
                CvLog.i(tag) {
                    "Cannot resolve $desiredWindowDuration variant from $streamVariantInfo for stream: $url"
                }
                return null
            }
        }

        return ResolvedVariantInfo(
            vanillaUrl = url,
            resolvedUrl = desiredExtendedWindowVariantUrl,
            streamingProvider = streamVariantInfo.toStreamingProvider(),
            windowDuration = desiredWindowDuration,
        )
    }

    /**
     * Only Harmonic streams are handled. On success the result plays the two-minute URL and
     * carries the full-event URL as its nested infiniteVariant, and both share one streaming
     * provider.
     */
    private fun resolveInfiniteWindowVariant(
        url: String,
        assetType: PlaybackType
    ): ResolvedVariantInfo? {
        val streamVariantInfo = LegacyStreamVariantData.fromURL(
            url = url,
            playbackType = assetType.toCommon()
        )
        if (streamVariantInfo is LegacyStreamVariantData.Harmonic) {
            val twoMinUrl = streamVariantInfo.convertTo(WindowDuration.TwoMinutes)
            // A target counts as valid if the stream is already at it. It is invalid if the parsed
            // duration is Unknown, and otherwise valid only when convertTo changed the URL.
            // Example: a stream parsed as TwoMinutes gives twoMinVariantValid true and
            // fullEventVariantValid true only if fullEventUrl differs from its URL.
            val twoMinVariantValid = when (streamVariantInfo.windowDuration) {
                WindowDuration.TwoMinutes -> {
                    true
                }
                WindowDuration.Unknown -> {
                    false
                }
                else -> {
                    streamVariantInfo.url != twoMinUrl
                }
            }

            val fullEventUrl = streamVariantInfo.convertTo(WindowDuration.FullEvent)
            val fullEventVariantValid = when (streamVariantInfo.windowDuration) {
                WindowDuration.FullEvent -> {
                    true
                }
                WindowDuration.Unknown -> {
                    false
                }
                else -> {
                    streamVariantInfo.url != fullEventUrl
                }
            }

            // Both variants must be reachable; one valid target alone yields null.
            if (twoMinVariantValid && fullEventVariantValid) {
                val streamingProvider = streamVariantInfo.toStreamingProvider()
                return ResolvedVariantInfo(
                    vanillaUrl = url,
                    resolvedUrl = twoMinUrl,
                    streamingProvider = streamingProvider,
                    windowDuration = WindowDuration.TwoMinutes,
                    maxDurationVariantInfo = ResolvedVariantInfo(
                        vanillaUrl = url,
                        resolvedUrl = fullEventUrl,
                        streamingProvider = streamingProvider,
                        windowDuration = WindowDuration.FullEvent,
                    )
                )
            } else {
                CvLog.i(tag) {
                    "Cannot resolve infinite window variants from $streamVariantInfo for stream: $url " +
                        "(twoMinVariantValid=$twoMinVariantValid, fullEventVariantValid=$fullEventVariantValid)"
                }
                return null
            }
        } else {
            CvLog.i(tag) {
                "Infinite window is only supported for Harmonic streams, got: $streamVariantInfo"
            }
            return null
        }
    }

    /**
     * Default mode resolves session.streamUrl and each endpoint URL without rewriting, and passes
     * no DVR window mode.
     */
    override fun PlayoutResponse.resolveWithDefaultVariant(): PlayoutResponse {
        val primaryStreamVariant = resolveDefaultVariant(
            url = session.streamUrl,
            assetType = assetType
        )

        val backupStreamVariants = getEndpoints()
            .map { resolveDefaultVariant(it.url, assetType) }

        return withResolvedVariants(
            sessionVariantInfo = primaryStreamVariant,
            originalVariantsInfo = backupStreamVariants
        )
    }

    /**
     * Only the primary falls back to the default variant. Backup extended entries stay null where
     * resolution fails, next to their default entries.
     */
    override fun PlayoutResponse.resolveWithExtendedWindow(): PlayoutResponse {
        val dvrWindowMode = DVRWindowMode.EXTENDED
        val primaryStreamVariant = resolveExtendedWindowVariant(
            url = session.streamUrl,
            assetType = assetType
        )
        ?: resolveDefaultVariant(
            url = session.streamUrl,
            assetType = assetType
        )

        // Each backup list holds one entry per endpoint, built in the order getEndpoints returns.
        val backupStreamVariants = getEndpoints()
            .map { resolveDefaultVariant(it.url, assetType) }

        val backupExtendedWindowVariants = getEndpoints()
            .map { resolveExtendedWindowVariant(it.url, assetType) }

        return withResolvedVariants(
            primaryStreamVariant,
            backupStreamVariants,
            backupExtendedWindowVariants,
            dvrWindowMode
        )
    }

    /**
     * Mirrors extended mode. The primary falls back to the default variant when the stream is not
     * Harmonic or a target variant is invalid, while backup infinite entries may be null.
     */
    override fun PlayoutResponse.resolveWithInfiniteWindow(): PlayoutResponse {
        val dvrWindowMode = DVRWindowMode.INFINITE
        val primaryStreamVariant = resolveInfiniteWindowVariant(
            url = session.streamUrl,
            assetType = assetType
        )
        ?: resolveDefaultVariant(
            url = session.streamUrl,
            assetType = assetType
        )

        val backupStreamVariants = getEndpoints()
            .map { resolveDefaultVariant(it.url, assetType) }

        // A null entry marks an endpoint whose infinite variants could not be resolved; its
        // default entry is still present in backupStreamVariants.
        val backupInfiniteWindowVariants = getEndpoints()
            .map { resolveInfiniteWindowVariant(it.url, assetType) }

        return withResolvedVariants(
            primaryStreamVariant,
            backupStreamVariants,
            backupInfiniteWindowVariants,
            dvrWindowMode
        )
    }
}
