/*
 * Turns an asset's metadata, playout response, user metadata and device context into the string
 * key/value maps and data objects that Adobe media heartbeat tracking consumes. The constructor
 * and updateSessionData both run initializeData, which derives the stream type, durations, live
 * flag and playlist/consent fields into mutable properties. The dictionary builders then read
 * those properties, so they reflect the most recent session data. buildMediaInformationDictionary
 * merges date, app, common and VOD- or live-specific maps in a fixed order, so later maps replace
 * earlier keys. Advert, advert-break and chapter builders convert millisecond positions and
 * durations to seconds.
 */
package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.AnalyticsStreamType
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.TimeZoneUtils
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.MidRoll
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.NoValue
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.NotAvailable
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.PostRoll
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.PreRoll
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.Unknown

import java.util.Date
import java.util.Locale

import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

internal class AdobeMediaAnalyticsProvider(
    assetMetadata: AssetMetadata?,
    playoutResponseData: CommonPlayoutResponseData,
    private val userMetadata: UserMetadata?,
    private val sessionOptions: CommonSessionOptions?,
    playerName: String,
    private val deviceContext: DeviceContext,
    private val obfuscatedProfileId: String,
    private val kodein: DI
) : AdobeMediaHeartbeatAnalyticsProvider {

    /**
     * Both dependencies are resolved through Kodein property delegates; the logger is requested
     * with the class name as its argument.
     */
    private val dateProvider: DateProvider by kodein.instance()
    private val logger: NativeLogger by kodein.instance<String, NativeLogger>(arg = "AdobeMediaAnalyticsProvider")

    /**
     * Held as a var, together with playoutResponseData, because updateSessionData replaces both
     * and then re-derives every dependent field.
     */
    private var assetMetadata: AssetMetadata? = assetMetadata
    private var playoutResponseData: CommonPlayoutResponseData = playoutResponseData

    override var assetOriginalLanguage: String = NotAvailable.value
    override var channel: String = NoValue.value
    override var assetIdentifier: String = NoValue.value
    override var obfuscatedPersonaId: String = NoValue.value
    override var assetType: AdobeMediaStreamType = AdobeMediaStreamType.Vod
    override var assetName: String = NoValue.value
    override var screen: AdobeExternalDisplayType = AdobeExternalDisplayType.None
    override var currentFps: Double = 0.0
    override var currentDroppedFrames: Int = 0
    override var assetDurationInSeconds: Double = 0.0
    /**
     * Set only by initializeData; buildAdvertBreakDataProvider reads it to pick the cue point.
     */
    private var isLive: Boolean = false

    var applicationName: String = NoValue.value
    var subType: String = NoValue.value
    override var playbackStartPos: Duration = Duration.ZERO
    override var currentPlaybackTimeInSeconds: Double = 0.0
    /**
     * Always 1; live streams use it as the advert-break cue point.
     */
    val chapterIndex: Int = 1
    var genre: String = NoValue.value
    var coppaApplies: Boolean = false
    var programmeName: String = "Asset"
    var platform: String = NoValue.value
    var applicationVersion: String = NoValue.value
    var playlistIdentifier: String? = NotAvailable.value
    var positionInPlaylist: String? = NotAvailable.value
    var accountSegment: List<String> = emptyList()

    var playerName: String = NoValue.value

    override val startupTimeInSeconds: Double = 0.0
    override var currentBitrateInBps: Long = 0L
    override var pvid: String? = NotAvailable.value
    var customProperties: Map<String, Any?>? = null

    /**
     * playerName is assigned before initializeData runs, although initializeData itself does not
     * read it; the constructor parameter shadows the property, hence the explicit this.
     */
    init {
        this.playerName = playerName
        initializeData()
    }

    /**
     * Sets up all 'video date' metadata which contains current local date information
     */
    internal fun buildVideoDateMetadata(): Map<String, String> {

        // The timezone offset is added to the epoch milliseconds so the formatted fields show
        // local wall-clock time rather than UTC.
        val utcCurrentDate = dateProvider.currentDate
        val timeZoneUtils: TimeZoneUtils = kodein.direct.instance()
        val timezoneOffset = timeZoneUtils.getTimezoneOffset()
        val localDateOfStreamPlaying = utcCurrentDate.time.milliseconds + timezoneOffset

        val dateFormat = "MM-dd-yyyy"
        val dayFormat = "EEEE"
        val hourFormat = "HH"
        val minuteFormat = "mm"

        val date = localDateOfStreamPlaying.formatDate(dateFormat)
        // Only the weekday name is formatted with Locale.US, so it stays English on every device;
        // the other fields are numeric.
        val day = localDateOfStreamPlaying.formatDate(dayFormat, Locale.US)
        val hour = localDateOfStreamPlaying.formatDate(hourFormat)
        val minute = localDateOfStreamPlaying.formatDate(minuteFormat)
        // The offset's sign is flipped and given in whole minutes, so an offset of +1 hour is
        // reported as "-60".
        val timeZone = (-timezoneOffset.inWholeMinutes).toString()

        return mapOf(
            AdobeMediaMetadataKey.VideoDate.Date.key to date,
            AdobeMediaMetadataKey.VideoDate.Day.key to day,
            AdobeMediaMetadataKey.VideoDate.Hour.key to hour,
            AdobeMediaMetadataKey.VideoDate.Minute.key to minute,
            AdobeMediaMetadataKey.VideoDate.TimeZone.key to timeZone
        )
    }

    /**
     * Recomputes all derived fields from the current assetMetadata, playoutResponseData,
     * userMetadata and sessionOptions, overwriting earlier values on every call.
     */
    private fun initializeData() {
        assetName = assetMetadata?.name ?: NoValue.value
        programmeName = getProgrammeName(assetMetadata)
        assetIdentifier = getAssetIdentifier(playoutResponseData)
        val playbackType = playoutResponseData.playbackType
        // The stream type depends on the playback type and, when present, the asset's subtype;
        // assetType must be set before isLive is evaluated below.
        val streamType = AnalyticsStreamType.fromPlaybackAndSubType(playbackType, assetMetadata?.subType)
        assetType = streamType.toAdobeMediaStreamType()
        platform = deviceContext.platformName
        applicationVersion = deviceContext.applicationVersion
        applicationName = deviceContext.applicationName

        assetOriginalLanguage = assetMetadata?.language ?: NotAvailable.value
        // An empty channel name is treated like a missing one and becomes NotAvailable.
        channel = assetMetadata?.channelName?.takeIf { it.isNotEmpty() } ?: NotAvailable.value
        // Subgenres are joined with commas, so ["Drama", "Crime"] becomes "Drama,Crime"; an empty
        // list gives NotAvailable.
        subType = assetMetadata?.subGenre?.takeIf { it.isNotEmpty() }?.joinToString(",") ?: NotAvailable.value
        genre = assetMetadata?.genre ?: NotAvailable.value
        (assetMetadata as? VodMetadata)?.let {
            // VOD duration is truncated to whole seconds, so 90,500 ms becomes 90.0.
            it.durationInMilliseconds?.let { milliSeconds ->
                assetDurationInSeconds = milliSeconds.milliseconds.inWholeSeconds.toDouble()
            }
        }
        val isLiveStream = assetType.isLive()
        // This runs after the VOD duration step, so for a live stream it overrides that value with
        // 86400.0.
        if (isLiveStream) {
            // Live streams always report a 24 hour asset duration
            assetDurationInSeconds = 24.hours.inWholeSeconds.toDouble()
        }
        isLive = isLiveStream

        playlistIdentifier = userMetadata?.playlist.let { NotAvailable.value }
        positionInPlaylist = userMetadata?.playlist.let { NotAvailable.value }
        // Without user metadata, COPPA is treated as not applying, which makes dmpString return
        // "Y".
        coppaApplies = userMetadata?.coppaApplies ?: false
        accountSegment = userMetadata?.accountSegment?.filterNotNull() ?: emptyList()
        // Only the custom properties registered under the AdobeMedia addon name are kept; they are
        // merged later into the common metadata.
        customProperties = userMetadata?.customProperties?.get(AddonName.AdobeMedia.instanceName) as? Map<String, Any?>

        val startPos = sessionOptions?.startPositionInMilliseconds
            ?: playoutResponseData.bookmark?.positionMS

        // A start position from the session options takes precedence over the bookmark; with
        // neither, playback starts at zero.
        this.playbackStartPos = startPos?.milliseconds ?: Duration.ZERO
    }

    /**
     * Preview playback uses the response's own content id; all other types use the Freewheel
     * content id, and a missing id gives NotAvailable.
     */
    private fun getAssetIdentifier(it: CommonPlayoutResponseData): String {
        return when (it.playbackType) {
            CommonPlaybackType.Preview -> it.contentId
            else ->
                // Other playback types use the Freewheel content id
                it.thirdPartyData?.freewheel?.contentId
        } ?: NotAvailable.value
    }

    /**
     * Maps are merged in order, and later puts replace earlier keys: for example, on a linear
     * stream the live map's StreamId (the service key) replaces the common map's NotAvailable.
     */
    override fun buildMediaInformationDictionary(): Map<String, String> {
        val metadata = mutableMapOf<String, String>()
        metadata.putAll(buildVideoDateMetadata())
        metadata.putAll(buildVideoAppInformationMetadata())
        metadata.putAll(buildVideoAssetAnalyticsCommonMetadata(assetMetadata))
        metadata[AdobeMediaMetadataKey.User.PersonaId.key] = obfuscatedPersonaId
        // An empty profile id is reported as NotAvailable rather than as an empty string.
        metadata[AdobeMediaMetadataKey.User.TrackingID.key] = obfuscatedProfileId.takeIf { it.isNotEmpty() } ?: NotAvailable.value
        // Assets that are neither VOD nor live, or a null assetMetadata, add no type-specific
        // keys.
        val videoDetails = when (val metadata = assetMetadata) {
            is VodMetadata -> {
                buildVideoAssetAnalyticsVodMetadata(metadata)
            }
            is LiveMetadata -> {
                buildVideoAssetAnalyticsLiveMetadata(metadata)
            }
            else -> {
                emptyMap()
            }
        }
        metadata.putAll(videoDetails)
        return metadata
    }

    /**
     * The player name and DMP flag are always present; the advertiser and creative fields are
     * passed to putAndDefaultToNA.
     */
    override fun buildAdvertMediaInformationDictionary(data: AdData?): Map<String, String> {
        val dictionary = mutableMapOf(
            AdobeMediaMetadataKey.Advert.AdvertPlayerName.key to playerName,
            AdobeMediaMetadataKey.Advert.DMP.key to dmpString()
        )

        // Conviva ad insight values take precedence over the AdData's own advertiser, creative id
        // and name.
        val advertiserId = data?.convivaAdInsights?.advertiserId ?: data?.advertiser
        val daiCreatveId = data?.convivaAdInsights?.creativeId ?: data?.creativeId
        val daiCreatveName = data?.convivaAdInsights?.creativeName ?: data?.name

        dictionary.putAndDefaultToNA(AdobeMediaMetadataKey.Advert.Advertiser.key, advertiserId)
        dictionary.putAndDefaultToNA(AdobeMediaMetadataKey.Advert.CreativeId.key, daiCreatveId)
        dictionary.putAndDefaultToNA(AdobeMediaMetadataKey.Advert.CreativeName.key, daiCreatveName)

        return dictionary
    }

    /**
     * The break position is made 1-based, so index 0 and a missing position both give 1.0; a
     * 15,500 ms duration gives a totalLength of 15.5 seconds.
     */
    override fun buildAdvertDataProvider(advertData: AdData): AdobeMediaHeartbeatAnalyticsProvider.AdvertData {
        return AdobeMediaHeartbeatAnalyticsProvider.AdvertData(
            name = advertData.name ?: NotAvailable.value,
            identifier = advertData.creativeAdId ?: advertData.identifier,
            position = ((advertData.positionWithinAdBreak?.index ?: 0) + 1).toDouble(),
            length = advertData.duration.milliseconds.toDouble(DurationUnit.SECONDS)
        )
    }

    /**
     * Maps the break's position type to its constant; a missing position or type gives NoValue.
     */
    private fun adType(data: AdBreakData): String {
        return when (data.positionWithinStream?.type) {
            AdPositionType.PreRoll -> PreRoll.value
            AdPositionType.MidRoll -> MidRoll.value
            AdPositionType.PostRoll -> PostRoll.value
            else -> NoValue.value
        }
    }

    // Live streams use the chapter index as cue point, other streams the 1-based break position
    override fun buildAdvertBreakDataProvider(advertBreakData: AdBreakData): AdobeMediaHeartbeatAnalyticsProvider.AdvertBreakData {
        // Depends on isLive being set by the latest initializeData; a non-live break at index 2
        // gets cue point "3".
        val cuePoint = if (isLive) {
            chapterIndex.toString()
        } else {
            ((advertBreakData.positionWithinStream?.index ?: 0) + 1).toString()
        }
        val adType = adType(advertBreakData)
        // The break's start time is given in seconds with fractions, so 30,500 ms becomes 30.5.
        return AdobeMediaHeartbeatAnalyticsProvider.AdvertBreakData(
            name = adType,
            position = cuePoint,
            startTime = advertBreakData.startTime.milliseconds.toDouble(DurationUnit.SECONDS)
        )
    }

    private fun buildVideoAppInformationMetadata(): Map<String, String> {
        return mapOf(
            AdobeMediaMetadataKey.AppInfo.Name.key to applicationName,
            AdobeMediaMetadataKey.AppInfo.Version.key to applicationVersion,
            AdobeMediaMetadataKey.AppInfo.Platform.key to platform
        )
    }

    /**
     * Sets up base metadata used with all assets sent to adobe for analytics, this includes
     * assets metadata that is common between different types
     */
    private fun buildVideoAssetAnalyticsCommonMetadata(metadata: AssetMetadata?): Map<String, String> {
        // Every missing asset field falls back to NotAvailable, so each key below is always
        // present in the returned map.
        val gtm = metadata?.videoGtm ?: NotAvailable.value
        val sportCategory = metadata?.getSportsMetadata().let { NotAvailable.value }
        val sportLeague = metadata?.getSportsMetadata().let { NotAvailable.value }
        val network = metadata?.networkName ?: NotAvailable.value
        val program = metadata?.seriesMetadata?.seriesName ?: NotAvailable.value
        val season = metadata?.seriesMetadata?.seasonNumber ?: NotAvailable.value
        val episode = metadata?.seriesMetadata?.episodeNumber ?: NotAvailable.value
        val episodeTitle = metadata?.seriesMetadata?.episodeTitle ?: NotAvailable.value
        val accountSegment = this.accountSegment
        // Account segments are joined with commas, for example ["a", "b"] gives "a,b".
        val status = if (accountSegment.isNullOrEmpty()) NotAvailable.value else accountSegment.joinToString(",")
        val streamSubType = metadata?.subGenre?.takeIf { it.isNotEmpty() }?.joinToString(",") ?: NotAvailable.value
        val genre = metadata?.genre ?: NotAvailable.value
        val videoInitiate = metadata?.videoInitiate ?: NotAvailable.value
        // Lowercasing with Locale.ROOT keeps the result independent of the device language.
        val experience = metadata?.videoExperience?.lowercase(Locale.ROOT) ?: NotAvailable.value
        val playlist = playlistIdentifier ?: NotAvailable.value
        val positionInPlaylist = this.positionInPlaylist ?: NotAvailable.value
        val videCuration = metadata?.videoCuration?.type ?: NotAvailable.value
        val videSponsor = metadata?.videoSponsor ?: NotAvailable.value
        // The Boolean is sent as the text "true" or "false".
        val coppaApplies = this.coppaApplies.toString()
        val assetLanguage = assetOriginalLanguage
        val publishDate = formatDateOrNotAvailable(metadata?.tvAirdate, "MM-dd-yyyy")
        // This channel value comes from the studio name, unlike the channel property, which is set
        // from the channel name.
        val channel = metadata?.studioName?.takeIf { it.isNotEmpty() } ?: NotAvailable.value
        val playerVersion = deviceContext.sdkVersion
        val streamId = NotAvailable.value
        val dmpState = dmpString()
        // The stored pvid takes precedence over the playout content id.
        val pvId = pvid ?: playoutResponseData.contentId ?: NotAvailable.value

        return mutableMapOf(
            AdobeMediaMetadataKey.VideoInfo.Gtm.key to gtm,
            AdobeMediaMetadataKey.VideoInfo.SportCategory.key to sportCategory,
            AdobeMediaMetadataKey.VideoInfo.SportLeague.key to sportLeague,
            AdobeMediaMetadataKey.VideoInfo.Network.key to network,
            AdobeMediaMetadataKey.VideoInfo.Program.key to program,
            AdobeMediaMetadataKey.VideoInfo.SeasonNumber.key to season.toString(),
            AdobeMediaMetadataKey.VideoInfo.EpisodeNumber.key to episode.toString(),
            AdobeMediaMetadataKey.VideoInfo.EpisodeTitle.key to episodeTitle,
            AdobeMediaMetadataKey.VideoInfo.Status.key to status,
            AdobeMediaMetadataKey.VideoInfo.StreamSubType.key to streamSubType,
            AdobeMediaMetadataKey.VideoInfo.Genre.key to genre,
            AdobeMediaMetadataKey.VideoInfo.VideoInitiate.key to videoInitiate,
            AdobeMediaMetadataKey.VideoInfo.VideoExperience.key to experience,
            AdobeMediaMetadataKey.VideoInfo.VideoPlaylist.key to playlist,
            AdobeMediaMetadataKey.VideoInfo.VideoItemNumber.key to positionInPlaylist,
            AdobeMediaMetadataKey.VideoInfo.VideoCuration.key to videCuration,
            AdobeMediaMetadataKey.VideoInfo.VideoSponsor.key to videSponsor,
            AdobeMediaMetadataKey.VideoInfo.CoppaApplies.key to coppaApplies,
            AdobeMediaMetadataKey.VideoInfo.Language.key to assetLanguage,
            AdobeMediaMetadataKey.VideoInfo.FirstAirDate.key to publishDate,
            AdobeMediaMetadataKey.VideoInfo.Channel.key to channel,
            AdobeMediaMetadataKey.PlayerInfo.PlayerVersion.key to playerVersion,
            AdobeMediaMetadataKey.VideoInfo.StreamId.key to streamId,
            AdobeMediaMetadataKey.VideoInfo.DMP.key to dmpState,
            AdobeMediaMetadataKey.VideoInfo.VideoPvid.key to pvId
        ).apply {
            // process custom props
            customProperties?.let { custom ->
                custom.forEach { (key, value) ->
                    if (!containsKey(key)) {
                        // Keys already set above are never replaced; a null or empty custom value
                        // is sent as Unknown.
                        put(key, value?.toString()?.takeIf { it.isNotEmpty() } ?: Unknown.value)
                    } else {
                        // A clash with a built-in key drops the custom value and only logs a
                        // warning.
                        logger.warn("Custom property for `$key` dropped as it will overwrite an existing value")
                    }
                }
            }
        }
    }

    /**
     * The content id is written under both Asset and AdobeAssetId; the publish date comes from
     * availableSince rather than the air date.
     */
    private fun buildVideoAssetAnalyticsVodMetadata(metadata: VodMetadata?): Map<String, String> {
        val publishDate = formatDateOrNotAvailable(metadata?.availableSince, "MM-dd-yyyy")
        val contentId = playoutResponseData.contentId ?: NotAvailable.value
        val mutableMap = mutableMapOf<String, String>()
        mutableMap[AdobeMediaMetadataKey.VideoInfo.Asset.key] = contentId
        mutableMap[AdobeMediaMetadataKey.VideoInfo.AdobeAssetId.key] = contentId
        mutableMap[AdobeMediaMetadataKey.VideoInfo.PublishDate.key] = publishDate
        // MediaId is added only when a Freewheel content id exists, so the key is absent
        // otherwise.
        playoutResponseData.thirdPartyData?.freewheel?.contentId?.let {
            mutableMap[AdobeMediaMetadataKey.VideoInfo.MediaId.key] = it
        }
        return mutableMap.toMap()
    }

    /**
     * Builds keys that override common ones such as VideoPvid, and for linear and exclusive
     * channels StreamId, when merged last by buildMediaInformationDictionary.
     */
    private fun buildVideoAssetAnalyticsLiveMetadata(metadata: LiveMetadata?): Map<String, String> {
        val name = metadata?.name?.takeIf { it.isNotEmpty() } ?: NotAvailable.value
        val publishDate = metadata?.programmeStarted?.let { it.time.milliseconds.formatDate("MM-dd-yyyy") } ?: NotAvailable.value
        // The segment start is the raw epoch-seconds value as text; without it NoValue is used.
        val startTime = metadata?.currentContentSegmentEpochStartTimeInSeconds?.toString() ?: NoValue.value
        val streamType = when (assetType) {
            // The enum constant's name is lowercased, so Linear becomes "linear"; other stream
            // types give NoValue.
            AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel, AdobeMediaStreamType.Live -> assetType.name.lowercase(Locale.ROOT)
            else -> NoValue.value
        }
        val position = "1"
        val mediaId = playoutResponseData.thirdPartyData?.freewheel?.contentId

        val assetId = when (assetType) {
            // Linear and exclusive channels report the service key with a "Linear:" prefix, e.g.
            // "Linear:" followed by the key; without a service key this becomes NotAvailable.
            AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel -> playoutResponseData.serviceKey?.let { "Linear:$it" }
            AdobeMediaStreamType.Live -> playoutResponseData.contentId
            else -> null
        } ?: NotAvailable.value

        // Stays null for non-channel streams, which leaves the common map's StreamId in place
        // after merging.
        val streamId = when (assetType) {
            AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel -> playoutResponseData.serviceKey ?: NotAvailable.value
            else -> null
        }

        // Falls back to 24 hours when no programme duration is known
        val length = when (assetType) {
            AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel -> {
                // A known programme duration keeps its fractional seconds, so 3,600,000 ms gives
                // "3600.0", while the 24-hour fallback is a whole Long and prints as "86400".
                metadata?.durationInMilliseconds?.milliseconds?.toDouble(DurationUnit.SECONDS)
            }
            else -> null
        } ?: 24.hours.inWholeSeconds

        // Linear and exclusive channels: seconds since the programme started,
        // otherwise the current playback time
        val playheadPosition = when (assetType) {
            AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel -> {
                // A programme that started 90,000 ms before the current date gives a playhead of
                // 90.0; without a start time, NotAvailable is sent instead of a number.
                val systemTime = dateProvider.currentDate.time
                val programmeStartedOffset = metadata?.programmeStarted?.let {
                    (systemTime - it.time).milliseconds.toDouble(DurationUnit.SECONDS)
                } ?: NotAvailable.value
                programmeStartedOffset
            }
            else -> {
                currentPlaybackTimeInSeconds
            }
        }

        // Linear and exclusive channels use the service key, live and full event replays
        // the pvid or else the content id
        val assetPvId = when (assetType) {
            AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel -> playoutResponseData.serviceKey
            AdobeMediaStreamType.Live, AdobeMediaStreamType.FullEventReplay -> pvid ?: playoutResponseData.contentId
            else -> null
        } ?: NotAvailable.value

        return mutableMapOf(
            AdobeMediaMetadataKey.VideoInfo.Name.key to name,
            AdobeMediaMetadataKey.VideoInfo.PublishDate.key to publishDate,
            AdobeMediaMetadataKey.VideoInfo.StartTime.key to startTime,
            AdobeMediaMetadataKey.PlayerInfo.PlayerName.key to this.playerName,
            AdobeMediaMetadataKey.PlaybackInfo.Playhead.key to playheadPosition.toString(),
            AdobeMediaMetadataKey.VideoInfo.Length.key to length.toString(),
            AdobeMediaMetadataKey.VideoInfo.StreamType.key to streamType,
            AdobeMediaMetadataKey.VideoInfo.Position.key to position,
            AdobeMediaMetadataKey.VideoInfo.Asset.key to assetId,
            AdobeMediaMetadataKey.VideoInfo.AdobeAssetId.key to assetId,
            AdobeMediaMetadataKey.VideoInfo.VideoPvid.key to assetPvId
        ).apply {
            // Optional keys are added only when a value exists, so they never overwrite the common
            // map with null.
            if (streamId != null) this[AdobeMediaMetadataKey.VideoInfo.StreamId.key] = streamId
            if (mediaId != null) this[AdobeMediaMetadataKey.VideoInfo.MediaId.key] = mediaId
        }
    }

    /**
     * A null playout response keeps the previous one, but assetMetadata is replaced even when
     * null; initializeData then recomputes every derived field.
     */
    override fun updateSessionData(playoutResponseData: CommonPlayoutResponseData?, assetMetadata: AssetMetadata?) {
        playoutResponseData?.let { this.playoutResponseData = it }
        this.assetMetadata = assetMetadata
        initializeData()
    }

    /**
     * A missing duration defaults to 24 hours, giving 86400.0 seconds; the start time is converted
     * to seconds with fractions.
     */
    override fun createChapterData(index: Int, startTime: Duration, duration: Duration?): AdobeMediaHeartbeatAnalyticsProvider.ChapterData {
        return AdobeMediaHeartbeatAnalyticsProvider.ChapterData(
            getChapterName(programmeName, index),
            index,
            (duration ?: 24.hours).toDouble(DurationUnit.SECONDS),
            startTime.toDouble(DurationUnit.SECONDS)
        )
    }

    /**
     * "N" when COPPA applies, otherwise "Y".
     */
    private fun dmpString() = if (coppaApplies) "N" else "Y"

    /**
     * Converts the Date to epoch milliseconds before formatting; a null date gives NotAvailable.
     */
    private fun formatDateOrNotAvailable(date: Date?, format: String): String {
        return date?.time?.milliseconds?.let { it.formatDate(format) } ?: NotAvailable.value
    }

    companion object {
        /**
         * Only live and VOD metadata carry a programme name; a null metadata or null name gives
         * "Asset".
         */
        internal fun getProgrammeName(metadata: AssetMetadata?): String {
            return when (metadata) {
                is LiveMetadata -> metadata.programmeName
                is VodMetadata -> metadata.programmeName
                null -> null
            } ?: "Asset"
        }

        /**
         * For programme "Asset" and index 2 this gives "Asset - Chapter #2".
         */
        internal fun getChapterName(programmeName: String, index: Int): String {
            return "$programmeName - Chapter #$index"
        }
    }
}

// Null or empty values are stored as the "not available" marker (moved here from the decompiled
// facade AdobeMediaAnalyticsProviderKt.java, which Kotlin callers could not call as an extension).
internal fun MutableMap<String, String>.putAndDefaultToNA(key: String, str: String?): String? =
    put(key, str?.takeIf { it.isNotEmpty() } ?: AdobeMediaConstants.NotAvailable.value)
