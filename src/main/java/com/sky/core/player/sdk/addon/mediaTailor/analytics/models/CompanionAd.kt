/*
 * A companion ad of a MediaTailor tracking response; the overlay companion (slot "bl_overlay")
 * carries the interactive overlay data, read as the VAST companions are.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.metadata.BrightlineData
import kotlinx.serialization.Serializable
import com.sky.core.player.addon.common.metadata.CompanionAd as VastCompanionAd

@Serializable
internal data class CompanionAd(
    val attributes: Attributes? = null,
    val iFrameResource: String? = null,
    val staticResource: String? = null,
) {
    @Serializable
    data class Attributes(val adSlotId: String? = null, val id: String? = null)

    /** Null unless this is the overlay companion and it has a resource for the platform. */
    fun brightlineData(platformName: String): BrightlineData? {
        val companion = VastCompanionAd(attributes?.id.orEmpty(), attributes?.adSlotId, iFrameResource, staticResource)
        val url = companion.resourceUrl(platformName)
        return if (companion.adSlotId == "bl_overlay" && url != null) BrightlineData(companion.id, url) else null
    }
}
