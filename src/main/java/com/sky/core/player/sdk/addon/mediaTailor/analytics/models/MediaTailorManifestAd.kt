/*
 * Holds one ad identifier decoded from a manifest tracking payload. The serial names map JSON keys
 * to properties, so "ad_position" fills adId and "value" fills creativeId.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaTailorManifestAd(
    private val scheme: String,
    @SerialName("value")
    val creativeId: String,
    @SerialName("ad_position")
    val adId: String,
    @SerialName("ad_type")
    val adType: String,
    @SerialName("tracking_uri")
    private val trackingUri: String,
    @SerialName("custom_vast_data")
    private val customVastData: String?
)
