/*
 * Holds a parsed configuration and picks which video source to play: a source flagged default
 * wins, otherwise one is drawn at random by camera weight, and assetId reads from that choice. The
 * three properties are lazy, so the draw happens once per instance and copy() draws again.
 */
package com.solroria.common.models.leap

import com.solroria.common.models.EventStatusType
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.analytics.Analytics
import com.solroria.common.models.leap.security.Security
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.models.leap.videosources.weightSum
import kotlin.random.Random

data class Leap(
    val pid: String? = null,
    val eventStatus: EventStatusType? = null,
    val eventConfig: EventConfig? = null,
    val statusConfig: StatusConfig? = null,
    val dataSources: List<DataSource>? = null,
    val security: Security? = null,
    val auth: Auth? = null,
    val videoSources: List<VideoSource> = emptyList(),
    val teams: List<Team>? = null,
    val analytics: Analytics? = null,
    val playerVars: PlayerVars? = null,
    val notifications: List<Notification>? = null
) {
    val defaultVideoSource: VideoSource? by lazy {
        return@lazy defaultVideoSource()
    }

    val selectedVideoSource: VideoSource? by lazy {
        return@lazy select()
    }

    val assetId: String? by lazy {
        selectedVideoSource?.assetID
    }
    /**
     * The first entry wins, then the last, then the earliest one between them; the loop skips both
     * ends since they are already checked.
     */
    private fun defaultVideoSource(): VideoSource? {
        if (videoSources.isEmpty()) return null
        if (videoSources.first().default == true) return videoSources.first()
        if (videoSources.last().default == true) return videoSources.last()
        for (i in 1 until videoSources.size - 1)
            if (videoSources[i].default == true) return videoSources[i]
        return null
    }

    /**
     * This will randomly select a video source. A weighting system exists,
     * so not all videos will be selected uniformly.
     */
    private fun select(): VideoSource? {
        if (videoSources.isEmpty()) return null
        if (defaultVideoSource != null) return defaultVideoSource
        // nextInt needs a positive bound, so a non-positive sum becomes 1 and the draw is always
        // 0.
        val weight = videoSources.weightSum().takeIf { it > 0 } ?: 1
        var random = Random.nextInt(weight)

        // Each source subtracts its weight (1 if null); for example, with weights 2 and 3 and a
        // draw of 3, the remainder goes to 1 then -2, picking the second.
        videoSources.forEach { videoSource ->
            random -= videoSource.cameraWeight ?: 1
            if (random < 0) {
                return videoSource
            }
        }

        // Reached only when the draw outlasts every subtracted weight.
        return videoSources.first()
    }
}
