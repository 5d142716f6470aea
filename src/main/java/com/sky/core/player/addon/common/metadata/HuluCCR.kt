/*
 * The campaign and placement ids a FreeWheel creative parameter carries for measurement, read
 * from the parameter's JSON object; creativeId falls back to the ad's id.
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.util.ResourcePool
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

@Serializable
data class HuluCCR(
    val campaignId: String? = null,
    val creativeId: String? = null,
    val placementId: String? = null,
    val placementName: String? = null,
) {
    companion object {
        /** Null when the value is not a JSON object of these fields. */
        fun parseHuluCCR(value: String, adId: String): HuluCCR? =
            try {
                ResourcePool.jsonParser().decodeFromString(serializer(), value)
                    .let { if (it.creativeId == null) it.copy(creativeId = adId) else it }
            } catch (e: SerializationException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
    }
}
