/*
 * Pairs an ad cue with its resolved VMAP break and delegates every AdCue member to the wrapped
 * cue. Assignments here therefore change that cue. setUpdatedTimeline rebuilds count, duration and
 * time range from the break's VAST ads. The other methods look up one ad by id for its creatives,
 * duration or HLS media URL.
 */
package com.solroria.main.ads.models

import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.main.util.MediaMimeType
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vmap.models.VmapAdBreak
import timber.log.Timber
import java.util.Locale

data class ResolvedAdCue(
    val adCue: AdCue,
    val vmapAdBreak: VmapAdBreak
) : AdCue by adCue {

    val adsInBreak = vmapAdBreak.adSource?.vastAdData?.ads

    fun setUpdatedTimeline(pdtStartTime: ReTime) {
        // Becomes null when the break carries no VAST ads.
        this.count = vmapAdBreak.adSource?.vastAdData?.ads?.count()

        val ads = vmapAdBreak.adSource?.vastAdData?.ads

        var totalDurationSeconds = 0.0
        // Only linear creatives count, and a missing duration adds 0. Ads of 15.0 and 30.0 seconds
        // give 45000 ms.
        ads?.forEach { vastAd ->
            vastAd.creatives
                .filter { vastCreative -> vastCreative.linear != null }
                .forEach { vastCreative ->
                    val duration = vastCreative.linear?.duration ?: 0.0
                    totalDurationSeconds += duration
                }
        }

        duration = MilliSeconds((totalDurationSeconds * 1000).toLong())

        var cuePdt = if (!preroll) {
            adCue.pdt - pdtStartTime
        } else {
            ReTime.ZERO_TIME
        }

        // A zero offset keeps the cue's existing start. Otherwise a cue 100 s after pdtStartTime
        // with 45000 ms yields 100000..145000 ms. Prerolls always start at zero.
        if (!preroll && cuePdt == ReTime.ZERO_TIME.convertToMilliSeconds()) {
            cuePdt = timeRange.start.convertToMilliSeconds()
        }
        timeRange = cuePdt..(cuePdt + duration)
    }

    fun getVastCreatives(adId: String, type: CreativeType): Array<VastCreative>? {
        val vastAd = vmapAdBreak.adSource?.vastAdData?.ads?.firstOrNull { it.id == adId } ?: return null

        when (type) {
            CreativeType.LINEAR -> {
                return vastAd.creatives
                    .filter { it.linear != null }.toTypedArray()
            }

            CreativeType.NONLINEAR -> {
                return vastAd.creatives
                    .filter { it.nonLinearAds != null }.toTypedArray()
            }

            CreativeType.COMPANION -> {
                return vastAd.creatives
                    .filter { it.companionAds != null }.toTypedArray()
            }
        }
    }

    fun getAdDuration(adId: String): ReTime? {
        val duration = vmapAdBreak.adSource?.vastAdData?.ads?.firstOrNull { it.id == adId }
            ?.run {
                try {
                    // first() throws when an ad has no linear creative, and the catch turns that into a
                    // null duration.
                    creatives.first { it.linear != null }.linear?.duration
                } catch (e: Throwable) {
                    null
                }
            }
        return if (duration != null) MilliSeconds((duration * 1000).toLong()) else null
    }

    fun getAd(adId: String) = vmapAdBreak.adSource?.vastAdData?.ads?.firstOrNull { it.id == adId }

    fun getMediaFileUrl(adId: String): String {
        val vastCreative = try {
            // An ad with no linear creatives makes first() throw, which is caught as null.
            getVastCreatives(adId, CreativeType.LINEAR)?.first()
        } catch (e: Throwable) {
            null
        }

        if (vastCreative != null) {
            // Only the first linear creative is searched, for a media file whose lowercased type
            // equals an HLS MIME type. Otherwise "" is returned.
            val mediaFile = vastCreative.linear?.mediaFiles?.mediaFiles?.firstOrNull { vastMediaFile ->
                vastMediaFile.type.lowercase(Locale.ROOT) == MediaMimeType.HLS.type
                        || vastMediaFile.type.lowercase(Locale.ROOT) == MediaMimeType.APPLE_HLS.type
            }
            if (mediaFile != null) {
                return mediaFile.uri ?: ""
            } else {
                Timber.w("Missing hls media file in ad break: %s", adCue.id)
            }
        }
        return ""
    }

    enum class CreativeType {
        LINEAR, NONLINEAR, COMPANION
    }
}
