/*
 * Decoded payload that wraps the identifiers list; the version is kept private.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaTailorManifestAdResponse(
    private val version: String,
    val identifiers: List<MediaTailorManifestAd>
)
