/*
 * Decoded body of a failed network call. Only source is readable from outside, and sourceResponse
 * falls back to null when its key is absent.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaTailorNetworkErrorResponse(
    private val status: Long,
    private val message: String,
    val source: String,
    private val sourceResponse: SourceResponse? = null,
    private val instanceId: String
)
