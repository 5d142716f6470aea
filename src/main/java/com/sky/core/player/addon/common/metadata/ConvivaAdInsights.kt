/*
 * The ad insights a FreeWheel creative parameter carries for analytics, read from the parameter's
 * JSON object; id falls back to the ad's id.
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.util.ResourcePool
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

@Serializable
data class ConvivaAdInsights(
    val id: String? = null,
    val abTestId: String? = null,
    val adNetworkID: String? = null,
    val adServerContentId: String? = null,
    val advertiser: String? = null,
    val advertiserCategory: String? = null,
    val advertiserId: String? = null,
    val breakId: String? = null,
    val campaignName: String? = null,
    val creativeId: String? = null,
    val creativeName: String? = null,
    val csid: String? = null,
    val duration: String? = null,
    val mediaFileApiFramework: String? = null,
    val position: String? = null,
    val renditionId: String? = null,
    val sequence: String? = null,
    val sitesection: String? = null,
    val vcid2: String? = null,
    val prof: String? = null,
    val abTestVariantId: String? = null,
    val dealId: String? = null,
    val dealType: String? = null,
) {
    companion object {
        /** Null when the value is not a JSON object of these fields. */
        fun parseConvivaAdInsights(value: String, adId: String): ConvivaAdInsights? =
            try {
                ResourcePool.jsonParser().decodeFromString(serializer(), value)
                    .let { if (it.id == null) it.copy(id = adId) else it }
            } catch (e: SerializationException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
    }
}
