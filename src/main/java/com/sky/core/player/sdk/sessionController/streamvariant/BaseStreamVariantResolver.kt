/*
 * Turns a playout response's stream URLs into variant-tagged URLs and attaches a lookup that maps
 * any such URL back to its variant details. resolveStreamVariants picks a path by asset type. Live
 * assets apply the requested DVR window mode, if the playout rules allow it, through subclass
 * hooks. On-demand assets use the default hook. Downloads keep their URLs and get a fixed
 * resolution. The hooks build ResolvedVariantInfo values and can pass them to
 * withResolvedVariants, which numbers each distinct variant, adds that number to every URL as a
 * query parameter and rewrites the session and CDN endpoints.
 */
package com.sky.core.player.sdk.sessionController.streamvariant

import com.sky.core.player.addon.common.LegacyStreamVariantData
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.DVRWindowMode.DEFAULT
import com.sky.core.player.sdk.common.DVRWindowMode.EXTENDED
import com.sky.core.player.sdk.common.DVRWindowMode.INFINITE
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlaybackType.Clip
import com.sky.core.player.sdk.common.ovp.PlaybackType.Download
import com.sky.core.player.sdk.common.ovp.PlaybackType.FullEventReplay
import com.sky.core.player.sdk.common.ovp.PlaybackType.Linear
import com.sky.core.player.sdk.common.ovp.PlaybackType.Preview
import com.sky.core.player.sdk.common.ovp.PlaybackType.SingleLiveEvent
import com.sky.core.player.sdk.common.ovp.PlaybackType.VOD
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.sessionController.getPlayoutRules
import com.sky.core.player.sdk.shared.model.StreamVariantInfo
import com.sky.core.player.sdk.shared.model.StreamVariantResolution
import com.sky.core.player.sdk.shared.model.StreamingProvider
import com.sky.core.player.sdk.shared.model.StreamingProvider.EncodingCom
import com.sky.core.player.sdk.shared.model.StreamingProvider.Harmonic
import com.sky.core.player.sdk.shared.model.StreamingProvider.IStreamPlanet
import com.sky.core.player.sdk.shared.model.StreamingProvider.Unknown
import com.sky.core.player.sdk.shared.model.WindowDuration
import com.sky.core.player.sdk.shared.model.WindowDuration.FourHours
import com.sky.core.player.sdk.shared.model.WindowDuration.FullEvent
import com.sky.core.player.sdk.shared.model.WindowDuration.TwoHours
import com.sky.core.player.sdk.util.UrlUtil

/**
 * This class takes resolved stream urls and transforms them into variant-appropriate urls, attaching the matching
 * variant data to the playout response. This is used:
 *  - in order to request DVR-suited variant in live playback,
 *  - in order to mark playout responses used for downloading
 *
 */
abstract class BaseStreamVariantResolver(
    private val urlUtil: UrlUtil,
) : StreamVariantResolver {

    /**
     * Every failure reaches the caller as a VariantResolutionException. Assumption failures and
     * require checks below throw IllegalStateException or IllegalArgumentException, and the
     * general catch wraps those.
     */
    override fun resolveStreamVariants(playoutResponse: PlayoutResponse, sessionOptions: SessionOptions): PlayoutResponse =
        try {
            // The when covers every PlaybackType with no else branch, so adding a playback type
            // makes this fail to compile until it is routed.
            when (playoutResponse.assetType) {
                Linear, SingleLiveEvent -> resolveLiveVariants(playoutResponse, sessionOptions)
                VOD, FullEventReplay, Clip, Preview -> resolveOnDemandVariants(playoutResponse)
                Download -> resolveDownloadVariants(playoutResponse)
            }
        } catch (e: VariantResolutionException) {
            // A VariantResolutionException is rethrown as it is, so the general catch below does
            // not wrap it a second time.
            throw e
        } catch (e: Exception) {
            throw VariantResolutionException("Unexpected error while resolving stream variants", e)
        }

    /**
     * Equality covers every field, including the private vanillaUrl and the nested max-duration
     * info. Two infos with the same resolvedUrl but different vanillaUrl count as separate
     * variants and get separate indices.
     */
    protected data class ResolvedVariantInfo(
        private val vanillaUrl: String,
        val resolvedUrl: String,
        val streamingProvider: StreamingProvider,
        val windowDuration: WindowDuration,
        val maxDurationVariantInfo: ResolvedVariantInfo? = null,
    )

    /**
     * These are the subclass hooks, one for each DVR window mode. They receive the unmodified
     * response and return the resolved one.
     */
    protected abstract fun PlayoutResponse.resolveWithDefaultVariant(): PlayoutResponse
    protected abstract fun PlayoutResponse.resolveWithExtendedWindow(): PlayoutResponse
    protected abstract fun PlayoutResponse.resolveWithInfiniteWindow(): PlayoutResponse

    private fun resolveLiveVariants(playoutResponse: PlayoutResponse, sessionOptions: SessionOptions): PlayoutResponse {
        // The requested mode is kept only when isDvrWindowSupported is exactly true; null or false
        // fall back to DEFAULT. For example, a request for EXTENDED with the flag false resolves
        // through resolveWithDefaultVariant and logs the downgrade below.
        val dvrWindowMode = sessionOptions.dvrWindowMode.takeIf { playoutResponse.getPlayoutRules().isDvrWindowSupported == true }
            ?: DEFAULT
        if (dvrWindowMode != sessionOptions.dvrWindowMode) {
            CvLog.i(tag) { "Requested DVR window mode ${sessionOptions.dvrWindowMode} can't be used, resolving default variant" }
        }

        return when (dvrWindowMode) {
            DEFAULT -> playoutResponse.resolveWithDefaultVariant()
            EXTENDED -> playoutResponse.resolveWithExtendedWindow()
            INFINITE -> playoutResponse.resolveWithInfiniteWindow()
        }
    }

    /**
     * On-demand assets ignore the session's DVR window mode.
     */
    private fun resolveOnDemandVariants(playoutResponse: PlayoutResponse): PlayoutResponse = playoutResponse.resolveWithDefaultVariant()

    private fun resolveDownloadVariants(playoutResponse: PlayoutResponse): PlayoutResponse {
        // Stream URLs are left unchanged here; only the fixed download resolution is attached.
        return playoutResponse.copyWith(resolution = DownloadVariantResolution())
    }

    // Yields only the non-null variants of the list
    private fun allOf(variants: List<ResolvedVariantInfo?>): Sequence<ResolvedVariantInfo> = sequence {
        // The sequence is lazy, so the non-null filter runs only when IndexedVariantResolution
        // iterates it.
        variants.forEach { if (it != null) yield(it) }
    }

    /**
     * variantResolution is null when no DVR window applies; passing DEFAULT fails the require.
     * dvrVariantsInfo, when not empty, holds one entry for each asset endpoint, with null where
     * that CDN has no DVR playlist.
     */
    protected fun PlayoutResponse.withResolvedVariants(
        sessionVariantInfo: ResolvedVariantInfo,
        originalVariantsInfo: List<ResolvedVariantInfo>,
        dvrVariantsInfo: List<ResolvedVariantInfo?> = emptyList(),
        variantResolution: DVRWindowMode? = null,
    ): PlayoutResponse {
        require(variantResolution != DEFAULT)
        // There are three cases. With no mode or no DVR playlist at all, the DVR flag is dropped.
        // When the session URL matches no DVR variant, the session switches to the first non-null
        // DVR variant. Otherwise the session variant and mode are kept.
        val (resultingSessionVariantInfo, resultingVariantResolution) = if (variantResolution == null || dvrVariantsInfo.all { it == null }) {
            // ensures that if selected variant was modified from default to extended, but later turned out not to have any extended playlists
            // it will not be erroneously enabled
            sessionVariantInfo to null
        } else if (dvrVariantsInfo.none { sessionVariantInfo.resolvedUrl == it?.resolvedUrl }) {
            // Session url doesn't match any DVR variant: the first available DVR variant is used for the session instead,
            // so that it shares its index with that DVR playlist in IndexedVariantResolution.
            dvrVariantsInfo.firstNotNullOf { it } to variantResolution
        } else {
            sessionVariantInfo to variantResolution
        }
        // The order of the concatenation sets the indices. Originals come first, then DVR
        // variants, then the session variant, and an equal info keeps its first index. For
        // example, originals A and B, DVR [C, null] and session C give A=1, B=2, C=3, and the
        // session URL carries index 3.
        val variantResolutionData = IndexedVariantResolution(
            allResolvedInfos = allOf(originalVariantsInfo) +
                allOf(dvrVariantsInfo) +
                sequenceOf(resultingSessionVariantInfo),
            dvrWindowEnabled = resultingVariantResolution,
            urlUtil = urlUtil,
        )

        // Every rewritten URL comes from urlFor, so each one carries the index that variantInfo
        // later reads back.
        return copyWith(
            session = getSessionWithNewUrl(sessionUrl = variantResolutionData.urlFor(resultingSessionVariantInfo)),
            asset = getAssetWithNewUrls(
                segmentedLineEndpoints = originalVariantsInfo.map { variantResolutionData.urlFor(it) },
                dvrWindowEndpoints = dvrVariantsInfo.map { it?.let { variantResolutionData.urlFor(it) } },
            ),
            resolution = variantResolutionData,
        )
    }

    /**
     * A response without an asset fails as an assumption violation rather than returning an empty
     * list.
     */
    protected fun PlayoutResponse.getEndpoints(): List<OVP.Cdn> = asset?.endpoints ?: MissingEndpointFailure.fail()

    private class IndexedVariantResolution(
        allResolvedInfos: Sequence<ResolvedVariantInfo>,
        dvrWindowEnabled: DVRWindowMode?,
        private val urlUtil: UrlUtil,
    ) : StreamVariantResolution {

        // Indices start at 1, so no registered variant ever has index 0 or below.
        private val indexByVariant: Map<ResolvedVariantInfo, Int> = buildMap {
            var nextIndex = 1
            allResolvedInfos.forEach {
                if (!containsKey(it)) put(it, nextIndex++)
            }
        }

        // This must be declared after indexByVariant, because urlFor reads that map while this
        // initializer runs. A nested max-duration variant gets its own tagged URL.
        private val variantByIndex: Map<Int, StreamVariantInfo> = indexByVariant.map { (info, index) ->
            index to StreamVariantInfo(
                streamingProvider = info.streamingProvider,
                windowDuration = info.windowDuration,
                maxDurationVariantUrl = info.maxDurationVariantInfo?.let { urlFor(it) },
            )
        }.toMap()

        /**
         * True when the infinite DVR window mode is in effect.
         */
        private val infiniteDvrWindow: Boolean = dvrWindowEnabled == INFINITE
        override fun isInfiniteDvrWindow(): Boolean = infiniteDvrWindow

        // An info that was never registered gets index -1. Its URL then resolves to null in
        // variantInfo, because no stored index is below 1.
        fun urlFor(resolvedVariant: ResolvedVariantInfo): String {
            val index = indexByVariant[resolvedVariant]
            return addIndexedVariantParam(resolvedVariant, index ?: -1)
        }

        // If the URL has no __variant parameter, or the value is not an integer, or it is an
        // unknown index, the result is null.
        override fun variantInfo(resolvedStreamUrl: String): StreamVariantInfo? =
            urlUtil.uriParser(resolvedStreamUrl).getQueryParameter(INTERNAL_VARIANT_INDEX)?.toIntOrNull()?.let { variantByIndex[it] }

        private fun addIndexedVariantParam(info: ResolvedVariantInfo, index: Int): String =
            urlUtil.addParamsToUrl(info.resolvedUrl, mapOf(INTERNAL_VARIANT_INDEX to index.toString()))

        private companion object {
            private const val INTERNAL_VARIANT_INDEX = "__variant"
        }
    }

    /**
     * A session already modified for SSAI makes resolution fail. An original session keeps its ads
     * URL and gets only the new stream URL.
     */
    private fun PlayoutResponse.getSessionWithNewUrl(sessionUrl: String): OVP.Session = when (val sess = session) {
        is OVP.Session.SSAIModified -> SsaiModifiedSessionFailure.fail()
        is OVP.Session.Original -> OVP.Session.Original(sessionUrl, sess.adsUrl)
    }

    private fun PlayoutResponse.getAssetWithNewUrls(
        segmentedLineEndpoints: List<String>, dvrWindowEndpoints: List<String?>,
    ): OVP.Asset {
        val asset = this.asset ?: MissingEndpointFailure.fail()
        // Each original CDN endpoint must have exactly one rewritten segmented URL.
        require(segmentedLineEndpoints.size == asset.endpoints.size)
        require(dvrWindowEndpoints.isEmpty() || dvrWindowEndpoints.size == asset.endpoints.size)
        // DVR endpoints are built only for CDNs whose DVR slot is non-null, and they keep that
        // CDN's name, ads URL and priority.
        val dvrEndpoints = asset.endpoints.mapIndexedNotNull { i, cdn ->
            dvrWindowEndpoints.getOrNull(i)?.let { OVP.Cdn(it, cdn.adsUrl, cdn.name, cdn.priority, false) }
        }
        // Segmented endpoints are shifted after the DVR ones by adding the DVR count to their
        // priority; a null priority stays null. For example, priorities 1 and 2 with DVR [x, null]
        // give DVR priority 1 and segmented priorities 2 and 3.
        val segmentedEndpoints = asset.endpoints.mapIndexed { i, cdn ->
            OVP.Cdn(segmentedLineEndpoints[i], cdn.adsUrl, cdn.name, cdn.priority?.plus(dvrEndpoints.size), true)
        }
        // DVR endpoints are listed before the segmented ones.
        return asset.copy(endpoints = dvrEndpoints + segmentedEndpoints)
    }

    /**
     * The result is null when the provider has no extended window. Harmonic gets four hours only
     * for single live events and two hours otherwise; IStreamPlanet always gets two hours.
     */
    protected fun guessDesiredExtendedWindowDuration(streamUrl: String, playbackType: PlaybackType): WindowDuration? =
        when (detectStreamingProvider(streamUrl, playbackType)) {
            EncodingCom, Unknown -> null
            IStreamPlanet -> TwoHours
            Harmonic -> if (playbackType == SingleLiveEvent) FourHours else TwoHours
        }

    /**
     * The provider is worked out from the URL together with the playback type converted to its
     * common form.
     */
    protected fun detectStreamingProvider(url: String, playbackType: PlaybackType): StreamingProvider =
        LegacyStreamVariantData.fromURL(url, playbackType.toCommon()).toStreamingProvider()

    /**
     * The tag is used for the log line when a requested DVR mode is downgraded.
     */
    protected abstract val tag: String

    private data object MissingEndpointFailure : AssumptionViolation() {
        /**
         * The text is flattened to a single line so the error message from fail stays on one line.
         */
        override fun toString(): String = """
            OVP response should always contain at least one endpoint (if not, this should have
            failed earlier when OVPIntegrationProvider was processing the response)
        """.trimIndent().replace("\n", " ")
    }

    private data object SsaiModifiedSessionFailure : AssumptionViolation() {
        override fun toString(): String =
            "stream resolution should run before playout response session has been modified with SSAI "
    }

    // These failures should never happen in runtime, they identify incorrect assumptions about the playout response
    private sealed class AssumptionViolation {
        /**
         * error throws IllegalStateException with this object's toString. Through
         * resolveStreamVariants it arrives wrapped in a VariantResolutionException.
         */
        fun fail(): Nothing = error("Assumption violation: $this")
    }

    /**
     * Every URL, whatever its content, reports EncodingCom with a full-event window and no
     * max-duration URL, and infinite DVR is always off.
     */
    private class DownloadVariantResolution : StreamVariantResolution {
        override fun isInfiniteDvrWindow(): Boolean = false
        override fun variantInfo(resolvedStreamUrl: String): StreamVariantInfo = StreamVariantInfo(
            streamingProvider = EncodingCom,
            windowDuration = FullEvent,
            maxDurationVariantUrl = null,
        )
    }
}
