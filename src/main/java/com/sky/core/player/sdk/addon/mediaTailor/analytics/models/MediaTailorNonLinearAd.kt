/*
 * Holds one non-linear ad as decoded by kotlinx.serialization, sorts it into pause, double-box or
 * frame kind by its static resource creative type, and turns it into VmapCompanionAdData together
 * with its tracking events. The three kind flags are derived on every read and are not stored.
 * equals, hashCode and toString are written by hand and cover every constructor property, private
 * ones included, so all three must change together when a property is added.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import kotlinx.serialization.Serializable

/**
 * Only adId is required. Every other property defaults to null, so a payload that lacks a key
 * decodes without error and leaves that property null.
 */
@Serializable
internal class MediaTailorNonLinearAd(
    val adId: String,
    val adParameters: String? = null,
    val adSystem: String? = null,
    val adTitle: String? = null,
    val creativeId: String? = null,
    private val creativeAdId: String? = null,
    val creativeSequence: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    private val expandedWidth: Int? = null,
    private val expandedHeight: Int? = null,
    private val scalable: Boolean? = null,
    private val maintainAspectRatio: Boolean? = null,
    val duration: String? = null,
    val durationInSeconds: Float? = null,
    private val minSuggestedDuration: String? = null,
    private val apiFramework: String? = null,
    val staticResource: String? = null,
    val staticResourceCreativeType: String? = null,
    private val htmlResource: String? = null,
    private val clickThrough: String? = null,
    val clickTracking: String? = null,
    private val clickTrackingId: String? = null,
    private val iframeResource: String? = null,
) {
    /**
     * True only for the creative type "text/js_ref". An ad with no creative type at all is not a
     * pause ad.
     */
    val isAdsOnPause: Boolean
        get() = staticResourceCreativeType == "text/js_ref"

    /**
     * Needs the exact string "null/null". Such an ad is not a pause ad, so the two flags are never
     * true at once.
     */
    val isDoubleBoxAd : Boolean
        get() = staticResourceCreativeType == "null/null"

    /**
     * True for any other creative type, a null one included, when staticResource is present: an
     * "image/png" ad with a static resource is a frame ad.
     */
    val isFrameAd: Boolean
        get() = !isAdsOnPause && !isDoubleBoxAd && staticResource != null

    /**
     * Throws IllegalStateException when staticResource is null, so call it only once isFrameAd or
     * a non-null staticResource has been checked. minSuggestedDuration, htmlResource and
     * iframeResource are not carried into the result.
     */
    fun makeVmapCompanionAdData(trackingEvents: List<TrackingEvent>): VmapCompanionAdData {
            // Nullable numbers, flags and strings collapse to 0, false or "". An absent width and
            // a real width of 0 therefore look the same downstream. The parsedTracking lists are
            // joined in order into one new mutable list: events holding 2 and 3 entries give 5,
            // and an empty argument gives an empty list.
            return VmapCompanionAdData(
                adId = adId,
                adParameters = adParameters,
                adSystem = adSystem,
                adTitle = adTitle,
                apiFramework = apiFramework,
                clickThrough = clickThrough,
                clickTracking = clickTracking,
                clickTrackingId = clickTrackingId,
                creativeId = creativeId,
                creativeAdId = creativeAdId,
                creativeSequence = creativeSequence,
                duration = duration ?: "",
                durationInSeconds = durationInSeconds ?: 0f,
                width = width ?: 0,
                height = height ?: 0,
                expandedWidth = expandedWidth ?: 0,
                expandedHeight = expandedHeight ?: 0,
                maintainAspectRatio = maintainAspectRatio ?: false,
                scalable = scalable ?: false,
                staticResource = staticResource
                    ?: throw IllegalStateException("invalid frame-ad data: static resource can't be null"),
                staticResourceCreativeType = staticResourceCreativeType ?: "",
                trackingEvents = trackingEvents.flatMap { it.parsedTracking }.toMutableList()
            )
        }

    /**
     * Property-by-property comparison returning at the first mismatch. Two nulls count as equal.
     * Two ads with the same adId but different click or resource fields are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaTailorNonLinearAd) return false

        if (adId != other.adId) return false
        if (adParameters != other.adParameters) return false
        if (adSystem != other.adSystem) return false
        if (adTitle != other.adTitle) return false
        if (creativeId != other.creativeId) return false
        if (creativeAdId != other.creativeAdId) return false
        if (creativeSequence != other.creativeSequence) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (expandedWidth != other.expandedWidth) return false
        if (expandedHeight != other.expandedHeight) return false
        if (scalable != other.scalable) return false
        if (maintainAspectRatio != other.maintainAspectRatio) return false
        if (duration != other.duration) return false
        if (durationInSeconds != other.durationInSeconds) return false
        if (minSuggestedDuration != other.minSuggestedDuration) return false
        if (apiFramework != other.apiFramework) return false
        if (staticResource != other.staticResource) return false
        if (staticResourceCreativeType != other.staticResourceCreativeType) return false
        if (htmlResource != other.htmlResource) return false
        if (clickThrough != other.clickThrough) return false
        if (clickTracking != other.clickTracking) return false
        if (clickTrackingId != other.clickTrackingId) return false
        if (iframeResource != other.iframeResource) return false

        return true
    }

    /**
     * Folds the properties in declaration order with multiplier 31, and a null property adds 0,
     * which keeps it consistent with equals. With all 23 nullable properties null the result is
     * adId.hashCode() times 31 to the 23rd power. Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = adId.hashCode()
        result = 31 * result + (adParameters?.hashCode() ?: 0)
        result = 31 * result + (adSystem?.hashCode() ?: 0)
        result = 31 * result + (adTitle?.hashCode() ?: 0)
        result = 31 * result + (creativeId?.hashCode() ?: 0)
        result = 31 * result + (creativeAdId?.hashCode() ?: 0)
        result = 31 * result + (creativeSequence?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (expandedWidth?.hashCode() ?: 0)
        result = 31 * result + (expandedHeight?.hashCode() ?: 0)
        result = 31 * result + (scalable?.hashCode() ?: 0)
        result = 31 * result + (maintainAspectRatio?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (durationInSeconds?.hashCode() ?: 0)
        result = 31 * result + (minSuggestedDuration?.hashCode() ?: 0)
        result = 31 * result + (apiFramework?.hashCode() ?: 0)
        result = 31 * result + (staticResource?.hashCode() ?: 0)
        result = 31 * result + (staticResourceCreativeType?.hashCode() ?: 0)
        result = 31 * result + (htmlResource?.hashCode() ?: 0)
        result = 31 * result + (clickThrough?.hashCode() ?: 0)
        result = 31 * result + (clickTracking?.hashCode() ?: 0)
        result = 31 * result + (clickTrackingId?.hashCode() ?: 0)
        result = 31 * result + (iframeResource?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every property, private ones included, and shows absent values as the text null.
     */
    override fun toString(): String =
        "MediaTailorNonLinearAd(adId=$adId, adParameters=$adParameters, adSystem=$adSystem, adTitle=$adTitle, " +
            "creativeId=$creativeId, creativeAdId=$creativeAdId, creativeSequence=$creativeSequence, " +
            "width=$width, height=$height, expandedWidth=$expandedWidth, expandedHeight=$expandedHeight, " +
            "scalable=$scalable, maintainAspectRatio=$maintainAspectRatio, duration=$duration, " +
            "durationInSeconds=$durationInSeconds, minSuggestedDuration=$minSuggestedDuration, " +
            "apiFramework=$apiFramework, staticResource=$staticResource, " +
            "staticResourceCreativeType=$staticResourceCreativeType, htmlResource=$htmlResource, " +
            "clickThrough=$clickThrough, clickTracking=$clickTracking, clickTrackingId=$clickTrackingId, " +
            "iframeResource=$iframeResource)"
}
