/*
 * Companion ad with a required id and optional slot and resource strings.
 */
package com.sky.core.player.addon.common.metadata

data class CompanionAd(
    val id: String,
    var adSlotId: String? = null,
    var iFrameResource: String? = null,
    var staticResource: String? = null
) {

    /**
     * tvOS gets only staticResource; other platforms prefer iFrameResource, falling back to
     * staticResource, so the result is null only when both are absent.
     */
    fun resourceUrl(platformName: String): String? {
        return if (platformName == "tvOS") {
            staticResource
        } else {
            iFrameResource ?: staticResource
        }
    }
}
