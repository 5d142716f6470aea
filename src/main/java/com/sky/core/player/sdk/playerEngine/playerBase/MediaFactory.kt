/*
 * Builds the player Media object for a playout response, choosing offline, prefetch-cached or
 * plain URL media from the response's asset type and transport string. fromPlayoutResponse stores
 * the response and the fallback CDN endpoints. getMediaFromAvailableCdn later takes those
 * fallbacks one at a time and rebuilds media from the stored response, so the fallback media
 * always has the same kind and transport. fromPlayoutResponse must run first: with no stored
 * response, the transport is null and every fallback build throws IllegalArgumentException.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import com.comcast.helio.api.player.PlayerComponentFactory
import com.comcast.helio.player.media.Media
import com.comcast.helio.source.dash.DashCachedMedia
import com.comcast.helio.source.dash.DashOfflineMedia
import com.comcast.helio.source.dash.DashUrlMedia
import com.comcast.helio.source.hls.HlsCachedMedia
import com.comcast.helio.source.hls.HlsOfflineMedia
import com.comcast.helio.source.hls.HlsUrlMedia
import com.comcast.helio.source.progressive.ProgressiveUrlMedia
import com.comcast.helio.source.smoothstreaming.SsCachedMedia
import com.comcast.helio.source.smoothstreaming.SsOfflineMedia
import com.comcast.helio.source.smoothstreaming.SsUrlMedia
import com.sky.core.player.sdk.common.ovp.DownloadResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse

class MediaFactory(
    private val downloadCache: CacheDataSource.Factory,
    private val prefetchCache: CacheDataSource.Factory
) {

    /**
     * Fallback CDNs in the order they will be tried, with the head tried next. It is refilled only
     * when a response has a non-null endpoint list; if the list is null, the previous fallbacks
     * stay in place.
     */
    private val availableCdnUrls = ArrayList<OVP.Cdn>()
    /**
     * Shared by the first build and every fallback build, so a CDN switch keeps the original asset
     * type and transport.
     */
    private var currentPlayoutResponse: PlayoutResponse? = null

    /**
     * Download assets map to offline media read through downloadCache. All other asset types,
     * including a null stored response, map to network media chosen by transport. Any unknown or
     * null transport throws IllegalArgumentException.
     */
    private fun getMediaFromPlayoutResponse(
        playerComponentFactory: PlayerComponentFactory,
        streamUrl: String
    ): Media {
        return when (currentPlayoutResponse?.assetType) {
            PlaybackType.Download -> {
                // The cast assumes every Download asset type arrives as a DownloadResponse; any
                // other type throws ClassCastException here.
                val downloadResponse = currentPlayoutResponse as DownloadResponse
                // "stream-keys" is a comma-separated list of "period.group.stream" triples. For
                // example, "0.1.2,0.2.0" gives StreamKey(0,1,2) and StreamKey(0,2,0). A missing
                // entry gives an empty list. An entry with fewer than three parts or a non-numeric
                // part throws.
                val offlineStreamKeysToPlay: List<StreamKey> =
                    (downloadResponse.offlineData["stream-keys"] as? String)?.split(',')?.map {
                        val (periodIndex, groupIndex, streamIndex) = it.split('.')
                        StreamKey(
                            periodIndex.toInt(),
                            groupIndex.toInt(),
                            streamIndex.toInt(),
                        )
                    } ?: emptyList()
                // "HSS" is handled as Smooth Streaming. Offline media has no MP4 or PDL branch.
                when (downloadResponse.asset?.format?.transport) {
                    "DASH" -> DashOfflineMedia(
                        playerComponentFactory = playerComponentFactory,
                        dataSourceFactory = downloadCache,
                        offlineStreamKeysToPlay = offlineStreamKeysToPlay,
                        streamUrl = streamUrl
                    )

                    "HSS" -> SsOfflineMedia(
                        playerComponentFactory = playerComponentFactory,
                        dataSourceFactory = downloadCache,
                        offlineStreamKeysToPlay = offlineStreamKeysToPlay,
                        streamUrl = streamUrl
                    )

                    "HLS" -> HlsOfflineMedia(
                        playerComponentFactory = playerComponentFactory,
                        dataSourceFactory = downloadCache,
                        offlineStreamKeysToPlay = offlineStreamKeysToPlay,
                        streamUrl = streamUrl
                    )

                    else -> throw IllegalArgumentException("No transport specified for asset $downloadResponse")
                }
            }

            else ->
                when (currentPlayoutResponse?.asset?.format?.transport) {
                    "MP4" -> ProgressiveUrlMedia(streamUrl)
                    "PDL" -> ProgressiveUrlMedia(streamUrl)
                    "DASH" -> DashUrlMedia(streamUrl)
                    "HLS" -> HlsUrlMedia(streamUrl)
                    "HSS" -> SsUrlMedia(streamUrl)
                    else -> throw IllegalArgumentException("No transport specified for asset $currentPlayoutResponse")
                }
        }
    }

    /**
     * The first endpoint is the primary CDN, and its url becomes baseUrl for the transformer (null
     * when there are no endpoints). For example, endpoints [A(priority 2), B(3), C(1)] play from A
     * and leave fallbacks [C, B].
     */
    fun fromPlayoutResponse(
        playerComponentFactory: PlayerComponentFactory,
        response: PlayoutResponse,
        urlTransformer: (streamUrl: String, baseUrl: String?) -> String,
    ): Media {
        currentPlayoutResponse = response
        val playoutCdn = response.asset?.endpoints?.firstOrNull()
        val cdnUrl = playoutCdn?.url

        response.asset?.endpoints?.let { endpoints ->
            availableCdnUrls.clear()
            // The first endpoint is dropped because it is already in use. The rest are sorted by
            // ascending priority, and the stable sort keeps ties in endpoint order.
            availableCdnUrls.addAll(endpoints.drop(1).sortedBy { it.priority })
        }

        // Only this session stream URL goes through urlTransformer; fallback URLs later bypass it.
        val streamUrl = response.session.streamUrl
        val transformedUrl = urlTransformer(
            streamUrl,
            cdnUrl
        )

        return getMediaFromPlayoutResponse(playerComponentFactory, transformedUrl)
    }

    /**
     * Uses prefetchCache and an empty removed-segment list, and leaves the stored response and
     * fallback list untouched. MP4 and PDL are not accepted and throw.
     */
    fun fromPrefetchCache(
        playerComponentFactory: PlayerComponentFactory,
        response: PlayoutResponse,
        streamUrl: String,
    ): Media {
        return when (response.asset?.format?.transport) {
            "DASH" -> DashCachedMedia(
                playerComponentFactory = playerComponentFactory,
                dataSourceFactory = prefetchCache,
                removedSegments = emptyList(),
                streamUrl = streamUrl
            )

            "HSS" -> SsCachedMedia(
                playerComponentFactory = playerComponentFactory,
                dataSourceFactory = prefetchCache,
                removedSegments = emptyList(),
                streamUrl = streamUrl
            )

            "HLS" -> HlsCachedMedia(
                playerComponentFactory = playerComponentFactory,
                dataSourceFactory = prefetchCache,
                removedSegments = emptyList(),
                streamUrl = streamUrl
            )

            else -> throw IllegalArgumentException("No transport specified for asset $response")
        }
    }

    /**
     * Consumes one fallback per call, so repeated calls walk the list in priority order. The CDN's
     * raw url is used as the stream URL without the transformer. Returns null once the list is
     * exhausted.
     */
    fun getMediaFromAvailableCdn(playerComponentFactory: PlayerComponentFactory): Pair<OVP.Cdn, Media>? {
        if (availableCdnUrls.isNotEmpty()) {
            val cdn = availableCdnUrls.removeAt(0)
            val media = getMediaFromPlayoutResponse(playerComponentFactory, cdn.url)
            return Pair(cdn, media)
        }
        return null
    }

    /**
     * Lets callers check whether a fallback is left before calling getMediaFromAvailableCdn.
     */
    fun hasAvailableCdns() = availableCdnUrls.isNotEmpty()
}
