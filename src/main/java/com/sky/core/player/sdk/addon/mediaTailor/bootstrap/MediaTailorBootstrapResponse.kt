/*
 * Decoded bootstrap reply; vamResponse may be missing from the JSON, but both URL fields are
 * required.
 */
package com.sky.core.player.sdk.addon.mediaTailor.bootstrap

import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import kotlinx.serialization.Serializable

@Serializable
data class MediaTailorBootstrapResponse(
    val manifestUrl: String,
    val trackingUrl: String,
    val vamResponse: VideoAdsConfigurationResponse? = null
)
