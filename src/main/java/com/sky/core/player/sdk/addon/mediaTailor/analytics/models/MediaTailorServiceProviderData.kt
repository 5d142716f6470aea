/*
 * Bundles the MediaTailor advert service, the bootstrap URL and an optional live preroll. Its
 * hand-written equals, hashCode and toString give it value semantics over all three fields, the
 * same as a data class.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertService

internal class MediaTailorServiceProviderData(
    val advertService: MediaTailorAdvertService?,
    val bootstrapUrl: String?,
    val livePreroll: VideoAdsConfigurationResponse.LivePrerollJsonHolder? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaTailorServiceProviderData) return false

        return advertService == other.advertService
            && bootstrapUrl == other.bootstrapUrl
            && livePreroll == other.livePreroll
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null receiver returns 0, so a null advertService or livePreroll
        // needs no check. Multiplying by 31 makes the result depend on field order.
        var result = advertService.hashCode()
        result = 31 * result + (bootstrapUrl?.hashCode() ?: 0)
        result = 31 * result + (livePreroll.hashCode())
        return result
    }

    override fun toString(): String {
        return "MediaTailorServiceProviderData(" +
            "advertService=$advertService, " +
            "bootstrapUrl=$bootstrapUrl, " +
            "livePreroll=$livePreroll" +
            ")"
    }
}
