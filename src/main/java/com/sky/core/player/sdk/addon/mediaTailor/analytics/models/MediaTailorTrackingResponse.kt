/*
 * Models a MediaTailor tracking reply listing linear and non-linear avails.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import kotlinx.serialization.Serializable

/**
 * A reply without nextToken decodes it as null.
 */
@Serializable
internal data class MediaTailorTrackingResponse(
    val avails: List<MediaTailorAvail>,
    val nonLinearAvails: List<MediaTailorNonLinearAvail>,
    val nextToken: String? = null,
)
