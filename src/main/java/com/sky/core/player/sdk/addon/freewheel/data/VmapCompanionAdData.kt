/*
 * Holds one parsed VMAP companion ad and converts it into the shared CompanionAdData.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.metadata.Tracking

internal data class VmapCompanionAdData(
    val adId:String,
    private val adParameters:String?,
    private val adSystem:String?,
    private val adTitle:String?,
    private var apiFramework:String?,
    private val clickThrough:String?,
    private val clickTracking:String?,
    private val clickTrackingId:String?,
    private val creativeId:String?,
    private val creativeAdId:String?,
    private val creativeSequence:String?,
    private val duration:String,
    val durationInSeconds:Float,
    private var width:Int,
    private var height:Int,
    private val expandedWidth : Int?,
    private val expandedHeight : Int?,
    private val maintainAspectRatio:Boolean,
    private val scalable:Boolean,
    private var staticResource:String,
    private var staticResourceCreativeType: String,
    val trackingEvents : List<Tracking>,
) {

    /**
     * Only the title, id, both duration forms, size and static resource are copied. Click,
     * tracking, expanded size and scaling fields stay in this class, and every converted ad starts
     * as Unwatched.
     */
    fun toCompanionAdData(): CompanionAdData {
        return CompanionAdData(
            name = adTitle,
            identifier = adId,
            duration = duration,
            durationInSeconds = durationInSeconds,
            width = width,
            height = height,
            staticResource = staticResource,
            staticResourceCreativeType = staticResourceCreativeType,
            status = AdStatus.Unwatched
        )
    }
}
