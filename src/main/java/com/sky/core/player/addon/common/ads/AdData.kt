/*
 * Carries the metadata of one ad, from identifiers and duration to verification, measurement and
 * extension data, with a status that can be reassigned in place.
 */
package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.metadata.BrightlineData
import com.sky.core.player.addon.common.metadata.ConvivaAdInsights
import com.sky.core.player.addon.common.metadata.Extension
import com.sky.core.player.addon.common.metadata.HuluCCR

/**
 * Being a data class, equals, hashCode and copy cover every constructor property, including the
 * mutable status, so reassigning status changes the instance's hash.
 */
data class AdData(
    val name: String?,
    val identifier: String,
    val advertiser: String?,
    val duration: Long,
    val system: String? = null,
    val streamUrl: String? = null,
    var status: AdStatus,
    val positionWithinAdBreak: AdPosition?,
    val streamFormat: String? = null,
    val clickUrl: String? = null,
    val skipOffset: Long? = null,
    val adTagUrl: String? = null,
    val creativeId: String? = null,
    val creativeAdId: String? = null,
    val adVerificationData: List<AdVerificationData> = emptyList(),
    val convivaAdInsights: ConvivaAdInsights? = null,
    val huluCCR: HuluCCR? = null,
    val extensions: List<Extension> = emptyList(),
    val brightlineData: BrightlineData? = null,
) {
    /**
     * Prints only a subset of fields, and reads the programmatic id from the Freewheel extension
     * on each call, so it may show null.
     */
    override fun toString(): String {
        return "id=$identifier, name=$name, duration=$duration, creativeId=$creativeId, " +
            "creativeAdId=$creativeAdId, programmaticAdId=${getProgrammaticAdId()}, " +
            "convivaAdInsights=$convivaAdInsights, adVerificationData=$adVerificationData"
    }
}
