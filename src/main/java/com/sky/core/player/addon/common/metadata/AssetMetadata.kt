/*
 * Holds descriptive metadata for a playable asset, such as genre, series, channel, entitlement,
 * airdate and duration, with most fields nullable and many writable after construction. Because it
 * is sealed, it can only be extended within its own module and package. Subclasses can override
 * the open channel and video fields and set name. Nested enums and classes supply fixed value sets
 * for yes/no flags, subtypes, curation and status.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date

/**
 * Only a few fields have non-null defaults: genre is Unknown, subGenre is empty, subType is None
 * and videoInitiate is N/A.
 */
sealed class AssetMetadata(
    var genre: String = "Unknown",
    val subGenre: List<String> = emptyList(),
    val videoQuality: String? = null,
    var networkName: String? = null,
    var subBrandName: String? = null,
    private val programmeBrand: String? = null,
    private val formatId: String? = null,
    private val isAvailableOverLinearTV: BinaryChoice? = null,
    var graceId: String? = null,
    var seriesMetadata: SeriesMetadata? = null,
    sportsMetadata: SportsMetadata? = null,
    private var videoStatus: VideoStatus? = null,
    val videoGtm: String? = null,
    var contentType: String? = null,
    var subType: SubType = SubType.None,
    var isFullEpisode: Boolean? = null,
    val videoExperience: String? = null,
    var videoInitiate: String = "N/A",
    var videoInitialized: String? = null,
    /** The content package which player uses to play particular video */
    var entitlement: String? = null,
    val isFromBackground: Boolean? = null,
    val eventType: String? = null,
    val videoCuration: VideoCuration? = null,
    val videoSponsor: String? = null,
    /** Airdate of TV show */
    var tvAirdate: Date? = null,
    /** In milli seconds */
    var durationInMilliseconds: Long? = null,
    val studioName: String? = null,
    val language: String? = null,
    open var channelName: String? = null,
    open val videoScreen: String? = null,
    open var videoCallSign: String? = null,
    open var videoMvpd: String? = null,
    open var videoClipType: String? = null,
    var onDomain: Boolean? = null,
) {
    /**
     * Starts empty, and only subclasses can assign it.
     */
    var name: String = ""
        protected set

    /**
     * This is the only public way to write the private videoStatus, and passing null clears it.
     */
    fun setVideoStatus(videoStatus: VideoStatus?) {
        this.videoStatus = videoStatus
    }

    /**
     * Always returns null, whatever sportsMetadata was passed to the constructor.
     */
    fun getSportsMetadata(): SportsMetadata? {
        return null
    }

    companion object {}

    /**
     * Each constant's private type string equals its own name.
     */
    enum class BinaryChoice(private val type: String) {
        Y("Y"),
        N("N"),
    }

    /**
     * The string fields default to empty strings and the number fields to null. Data-class
     * equality compares all six fields, including the private episodeId.
     */
    data class SeriesMetadata(
        val seriesName: String? = "",
        val episodeTitle: String? = "",
        val episodeNumber: Int? = null,
        val seasonNumber: Int? = null,
        private val episodeId: String? = "",
        val seriesId: String? = "",
    )

    abstract class SportsMetadata

    /**
     * None carries a null subType and is AssetMetadata's default subType.
     */
    enum class SubType(val subType: String?) {
        ShortForm("shortForm"),
        FullEpisodePlayer("fullEpisodePlayer"),
        Movie("movie"),
        ExclusiveChannel("exclusiveChannel"),
        VodChannel("vodChannel"),
        None(null),
        ;

        companion object
    }

    enum class VideoCuration(val type: String) {
        Personalized("Personalized"),
        Editorial("Editorial"),
        Sort("Sort"),
    }

    /**
     * Each constant's private type holds the lowercase, hyphenated form of the status name.
     */
    enum class VideoStatus(private val type: String) {
        Free("free"),
        Premium("premium"),
        PremiumPlus("premium-plus"),
        D2cBasic("d2c-basic"),
        D2cBasicYear("d2c-basic-year"),
        D2cBoost("d2c-boost"),
        PartnerD2cBasic("partner-d2c-basic"),
        PartnerD2cBasicWithBoost("partner-d2c-basic-with-boost"),
        Unknown("unknown"),
    }
}
