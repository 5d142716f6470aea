/*
 * Holds descriptive data for one video asset: identifiers, titles, episode numbering, air dates,
 * ratings, trick-play data and playback parameters. It has no behaviour, and
 * ExternalMetadataObject pairs it with PlaybackMetadata.
 */
package com.calrara.streamsentrycore.model

import org.json.JSONArray

/**
 * Every parameter has a default, so callers name only the fields they know. Strings default to
 * null, counts to 0 and flags to false, and videoLength defaults to 0L while assetLengthInMs
 * defaults to null. Private parameters are stored but readable only inside the class.
 */
class AssetMetadata(
val guid:String? = null,
val externalAdId:String? = null,
val videoId:String? = null,
val videoTitle:String? = null,
val programTitle:String? = null,
private val videoLength:Long =0L,
val entitlement:String? = null,
    private val tvAirDate:String? = null,
    private val digitalAirDate: String?=null,
    val season:Int = 0,
    val episodeNumber:Int = 0,
    private val originatorKey:String? = null,
    val dayPart:String? = null,
    val videoairdate:String? = null,
    private val description:String? = null,
    val contentType :String? = null,
    private val referrer :String? = null,
    val ratings:String? = null,
    val subratings:String? = null,
    private val trickPlayUrl :String? = null,
    private val trickPlayImages: JSONArray? = null,
    val isLive : Boolean= false,
    val isFullEpisode :Boolean = false,
    private val provider :String? = null,
    private val showName :String? = null,
    private val pubDate :String? = null,
    val genre :String? = null,
    private val ip :String?= null,
    private val nbcuId :String? = null,
    val clipType :String? = null,
    val station :String? = null,
    val assetLengthInMs :Long? = null,
    private val endTimeInSec :Long? = null,
    private val startTimeInSec :Long? = null,
    private val nielsenOptOutStatus :String? = null,
    private val nielsenDemographicId :String? = null,
    val tmsId :String? = null,
    private val authenticated :Boolean = false,
    private val isOverrideSettings:Boolean = false,
    private val playbackParameters : Map<*,*>? = null,
    val channelName:String? = null,
    val overrideFreeAds : Boolean = false,
    val videoPageName: String? = null
) {
}
