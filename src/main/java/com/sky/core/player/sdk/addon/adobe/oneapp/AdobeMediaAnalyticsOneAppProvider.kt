/*
 * Builds the metadata maps behind the AdobeMediaHeartbeatAnalyticsProvider contract for a playback
 * session, its adverts, ad breaks and chapters. Work happens in two phases that share the mutable
 * fields. First, initializeData runs at construction and again on every updateSessionData call,
 * and copies values from the asset metadata, playout response, user metadata, session options and
 * device context into those fields. Later, the build methods read the fields back and add live
 * values such as the current time. Missing inputs are replaced with fixed placeholder constants
 * rather than omitted, except for a few keys such as the media id.
 */
package com.sky.core.player.sdk.addon.adobe.oneapp

import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.AnalyticsStreamType
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.TimeZoneUtils
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.adobe.AdobeExternalDisplayType
import com.sky.core.player.sdk.addon.adobe.AdobeMediaAnalyticsProvider
import com.sky.core.player.sdk.addon.adobe.putAndDefaultToNA
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.MidRoll
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.NoValue
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.Normal
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.NotAvailable
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.PostRoll
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.PreRoll
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants.Unknown
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatAnalyticsProvider
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.Advert
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.AppInfo
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.PlaybackInfo
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.PlayerInfo
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.User
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.VideoDate
import com.sky.core.player.sdk.addon.adobe.AdobeMediaMetadataKey.VideoInfo
import com.sky.core.player.sdk.addon.adobe.AdobeMediaStreamType
import com.sky.core.player.sdk.addon.adobe.isLive
import com.sky.core.player.sdk.addon.adobe.oneapp.AdobeOneAppMediaMetadataKey.Advert.AmediaAdFriendlyName
import com.sky.core.player.sdk.addon.adobe.oneapp.AdobeOneAppMediaMetadataKey.Advert.AmediaFriendlyName
import com.sky.core.player.sdk.addon.adobe.oneapp.AdobeOneAppMediaMetadataKey.VideoInfo.VideoGuid
import com.sky.core.player.sdk.addon.adobe.toAdobeMediaStreamType

import java.util.Date
import java.util.Locale

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * @hide
 */
internal class AdobeMediaAnalyticsOneAppProvider(
  assetMetadata: AssetMetadata?,
  playoutResponseData: CommonPlayoutResponseData,
  private val userMetadata: UserMetadata?,
  private val sessionOptions: CommonSessionOptions?,
  playerName: String,
  private val deviceContext: DeviceContext,
  private val obfuscatedProfileId: String,
  private val kodein: DI,
) : AdobeMediaHeartbeatAnalyticsProvider {

  /**
   * Resolved lazily from the DI container on first access; supplies the current time for the video
   * date entries and for the linear playhead.
   */
  private val dateProvider: DateProvider by kodein.di.instance()

  /**
   * Logger tagged with this class name; used to warn when a custom property would collide with a
   * built-in key.
   */
  private val logger: NativeLogger by kodein.di.instance(arg = "AdobeMediaAnalyticsOneAppProvider")

  /**
   * Seconds. Stays 0.0 until initializeData fills it from the VOD duration, or sets a fixed 86400
   * for live stream types.
   */
  override var assetDurationInSeconds: Double = 0.0

  private var assetMetadata: AssetMetadata? = assetMetadata

  override var assetName: String = NoValue.value

  private var coppaApplies: Boolean = false

  override var currentBitrateInBps: Long = 0

  override var currentDroppedFrames: Int = 0

  override var currentFps: Double = 0.0

  override var currentPlaybackTimeInSeconds: Double = 0.0

  /**
   * Holds only the AdobeMedia entry of the user's custom properties, copied in by initializeData
   * and merged into the common asset map.
   */
  private var customProperties: Map<String, Any?>? = null

  /**
   * Derived by initializeData from the asset type; decides whether ad break pod positions come
   * from the chapter index or from the break's position in the stream.
   */
  private var isLive: Boolean = false

  override var pvid: String? = null

  override val startupTimeInSeconds: Double = 0.0

  private var playoutResponseData: CommonPlayoutResponseData = playoutResponseData

  private var accountSegment: List<String> = emptyList()

  private var applicationName: String = NoValue.value

  private var applicationVersion: String = NoValue.value

  override var assetIdentifier: String = NoValue.value

  override var assetOriginalLanguage: String = NotAvailable.value

  override var assetType: AdobeMediaStreamType = AdobeMediaStreamType.Vod

  override var channel: String = NoValue.value

  /**
   * Nothing in this class changes it, so getChapterIndex and live pod positions always report 1.
   */
  private var chapterIndex: Int = 1

  private var genre: String = NoValue.value

  override var obfuscatedPersonaId: String = NoValue.value

  private var platform: String = NoValue.value

  /**
   * Placeholder only; the init block replaces it with the constructor argument.
   */
  private var playerName = AdobeMediaConstants.NoValue.value

  private var playlistIdentifier: String? = NotAvailable.value

  private var positionInPlaylist: String? = NotAvailable.value

  override var screen: AdobeExternalDisplayType =
    AdobeExternalDisplayType.None

  /**
   * @hide
   */
  override var playbackStartPos: Duration = Duration.ZERO

  private var programmeName = "Asset"

  private var subType: String = NoValue.value

  /**
   * The init block sits after every property declaration, so the DI delegates and the default
   * values already exist when initializeData overwrites the derived fields.
   */
  init {
    this.playerName = playerName
    initializeData()
  }

  fun getAccountSegment(): List<String> = accountSegment

  fun setAccountSegment(accountSegment: List<String>) {
    this.accountSegment = accountSegment
  }

  fun setApplicationName(applicationName: String) {
    this.applicationName = applicationName
  }

  fun getApplicationVersion(): String = applicationVersion

  fun setApplicationVersion(applicationVersion: String) {
    this.applicationVersion = applicationVersion
  }

  fun getProgrammeName(): String = programmeName

  fun setProgrammeName(programmeName: String) {
    this.programmeName = programmeName
  }

  fun getChapterIndex(): Int = chapterIndex

  fun getCoppaApplies(): Boolean = coppaApplies

  fun setCoppaApplies(coppaApplies: Boolean) {
    this.coppaApplies = coppaApplies
  }

  fun getCustomProperties(): Map<String, Any?>? = customProperties

  fun setCustomProperties(customProperties: Map<String, Any?>?) {
    this.customProperties = customProperties
  }

  fun setGenre(genre: String) {
    this.genre = genre
  }

  fun getPlatform(): String = platform

  fun setPlatform(platform: String) {
    this.platform = platform
  }

  fun getPlayerName(): String = playerName

  fun setPlayerName(playerName: String) {
    this.playerName = playerName
  }

  fun getPlaylistIdentifier(): String? = playlistIdentifier

  fun setPlaylistIdentifier(playlistIdentifier: String?) {
    this.playlistIdentifier = playlistIdentifier
  }

  fun getPositionInPlaylist(): String? = positionInPlaylist

  fun setPositionInPlaylist(positionInPlaylist: String?) {
    this.positionInPlaylist = positionInPlaylist
  }

  /**
   * Converts the current epoch time into a duration and shifts it by the device time zone offset,
   * so the date, weekday, hour and minute fields are formatted in local time. Only the weekday
   * uses Locale.US, which keeps its name in English on any device.
   */
  internal fun buildVideoDateMetadata(): Map<String, String> {
    val utcTime = dateProvider.currentDate.time.toDuration(DurationUnit.MILLISECONDS)
    val timezoneOffset = kodein.direct.instance<TimeZoneUtils>().getTimezoneOffset()
    // Example: with a timezone offset of +60 minutes, local time is UTC plus one hour, and the
    // TimeZone entry below becomes the negated offset, "-60".
    val localTime = utcTime + timezoneOffset

    return mapOf(
      VideoDate.Date.key to localTime.formatDate("MM-dd-yyyy"),
      VideoDate.Day.key to localTime.formatDate("EEEE", Locale.US),
      VideoDate.Hour.key to localTime.formatDate("HH"),
      VideoDate.Minute.key to localTime.formatDate("mm"),
      VideoDate.TimeZone.key to (-timezoneOffset.inWholeMinutes).toString(),
    )
  }

  fun setSubType(subType: String) {
    this.subType = subType
  }

  /**
   * Depends on the below attributes being set:
   *
   * - assetMetadata
   * - playoutResponseData
   * - userMetadata
   * - sessionOptions
   * - deviceContext
   */
  private fun initializeData() {
    // Each field is reset here on every call, so a value left over from a previous asset cannot
    // survive an updateSessionData call unless a step below skips its setter.
    assetName = (assetMetadata?.name ?: NoValue.value)
    setProgrammeName(AdobeMediaAnalyticsProvider.getProgrammeName(assetMetadata))
    assetIdentifier = (
      (playoutResponseData.thirdPartyData?.freewheel?.contentId
        ?: NotAvailable.value).toString()
    )
    // The asset type comes from the playback type combined with the metadata subtype, and it must
    // be set before the isLive check further down, which reads it back through assetType.
    assetType = (
      AnalyticsStreamType.fromPlaybackAndSubType(
        playoutResponseData.playbackType,
        assetMetadata?.subType,
      ).toAdobeMediaStreamType()
    )
    setPlatform(deviceContext.platformName)
    setApplicationVersion(deviceContext.applicationVersion)
    setApplicationName(deviceContext.applicationName)
    assetOriginalLanguage = (assetMetadata?.language ?: NotAvailable.value)
    // An explicit onDomain flag takes precedence over the channel name. Only when the flag is null
    // is the channel name used, and an empty name falls back to NotAvailable.
    channel = (
      when (assetMetadata?.onDomain) {
        true -> "On-Domain"
        false -> "Off-Domain"
        null -> assetMetadata?.channelName?.takeIf(String::isNotEmpty) ?: NotAvailable.value
      }
    )
    // Sub-genres are joined with commas, for example ["Drama", "Crime"] becomes "Drama,Crime"; a
    // null or empty list gives NotAvailable.
    setSubType(assetMetadata?.subGenre?.takeIf(List<String>::isNotEmpty)?.joinToString(",") ?: NotAvailable.value)
    setGenre(assetMetadata?.genre ?: NotAvailable.value)

    // Example: a VOD duration of 5,400,000 ms becomes 5400.0 seconds. A null duration leaves the
    // field untouched.
    if (assetMetadata is VodMetadata) {
      (assetMetadata as VodMetadata).durationInMilliseconds?.let {
        assetDurationInSeconds = (it.toDuration(DurationUnit.MILLISECONDS).toDouble(DurationUnit.SECONDS))
      }
    }

    // This check runs after the VOD duration step, so for live stream types the fixed 86400 always
    // overrides any duration set above.
    if (assetType.isLive()) {
      assetDurationInSeconds = (86400.0)
      isLive = true
    } else {
      isLive = false
    }
    userMetadata?.playlist // TODO: Not implemented
    setPlaylistIdentifier(NotAvailable.value)
    userMetadata?.playlist // TODO: Not implemented
    setPositionInPlaylist(NotAvailable.value)
    // COPPA defaults to false without user metadata. dmpString reads it, and it also appears as
    // its own common metadata entry.
    setCoppaApplies(userMetadata?.coppaApplies ?: false)

    val accountSegment = userMetadata?.accountSegment?.filterNotNull() ?: emptyList()
    setAccountSegment(accountSegment)
    // Only the AdobeMedia entry is kept from the per-addon custom properties map; when it is
    // absent, the field becomes null and no custom keys are added.
    val adobeMediaCustomProperties: Map<String, Any>? =
      userMetadata?.customProperties?.get(AddonName.AdobeMedia.instanceName) as? Map<String, Any>
    setCustomProperties(adobeMediaCustomProperties)
    // A session start position takes precedence over the playout bookmark. For example, no start
    // option and a bookmark of 120000 ms gives 120 seconds; if both are missing, the position is
    // zero.
    playbackStartPos = (
      (sessionOptions?.startPositionInMilliseconds ?: playoutResponseData.bookmark?.positionMS)?.milliseconds
        ?: Duration.ZERO
    )
  }

  /**
   * Maps are merged in order with +=, so whenever a key appears twice the later value wins. The
   * asset-specific map is added last and can therefore override the date, app, common, persona and
   * tracking entries.
   */
  override fun buildMediaInformationDictionary(): Map<String, String> {
    val mediaInformation: MutableMap<String, String> = mutableMapOf()
    mediaInformation += buildVideoDateMetadata()
    mediaInformation += buildVideoAppInformationMetadata()
    mediaInformation += buildVideoAssetAnalyticsCommonMetadata(assetMetadata)
    mediaInformation[User.PersonaId.key] = obfuscatedPersonaId
    // An empty profile id is reported as NotAvailable instead of an empty string.
    mediaInformation[User.TrackingID.key] = obfuscatedProfileId.takeIf(String::isNotEmpty)
      ?: AdobeMediaConstants.NotAvailable.value
    // The branch depends on the runtime type of the current metadata. Metadata that is neither VOD
    // nor live, including null, adds no asset-specific keys.
    val assetSpecificMetadata = when (val assetMetadata = assetMetadata) {
      is VodMetadata -> buildVideoAssetAnalyticsVodMetadata(assetMetadata)
      is LiveMetadata -> buildVideoAssetAnalyticsLinearMetadata(assetMetadata)
      else -> emptyMap()
    }
    mediaInformation += assetSpecificMetadata
    return mediaInformation
  }

  /**
   * Builds the per-advert map. Each optional field is passed to putAndDefaultToNA, and Conviva ad
   * insight values take precedence over the plain advert fields whenever both are present.
   */
  override fun buildAdvertMediaInformationDictionary(data: AdData?): Map<String, String> {
    val advertMetadataMap = mutableMapOf(
      Advert.AdvertPlayerName.key to playerName,
      Advert.DMP.key to dmpString(),
    )
    advertMetadataMap.putAndDefaultToNA(
      Advert.Advertiser.key,
      data?.convivaAdInsights?.advertiserId ?: data?.advertiser,
    )
    advertMetadataMap.putAndDefaultToNA(
      Advert.CreativeId.key,
      data?.convivaAdInsights?.creativeId ?: data?.creativeId,
    )
    advertMetadataMap.putAndDefaultToNA(
      Advert.CreativeName.key,
      data?.convivaAdInsights?.creativeName ?: data?.name,
    )
    // The friendly name always uses the advert's own name and never the Conviva creative name.
    advertMetadataMap.putAndDefaultToNA(
      AmediaAdFriendlyName.key,
      data?.name,
    )

    return advertMetadataMap
  }

  /**
   * positionInPod is one-based. For example, index 0 becomes 1.0, and a missing position is also
   * treated as 1.0. The duration is converted from milliseconds, so 15000 becomes 15.0 seconds.
   */
  override fun buildAdvertDataProvider(advertData: AdData) =
    AdobeMediaHeartbeatAnalyticsProvider.AdvertData(
      name = advertData.name ?: NotAvailable.value,
      identifier = advertData.identifier,
      position = ((advertData.positionWithinAdBreak?.index ?: 0) + 1).toDouble(),
      length = advertData.duration.milliseconds.toDouble(DurationUnit.SECONDS),
    )

  /**
   * Live sessions report the chapter index as the pod position, and other sessions report the
   * break's one-based position in the stream. The start time is converted from milliseconds to
   * seconds.
   */
  override fun buildAdvertBreakDataProvider(advertBreakData: AdBreakData) =
    AdobeMediaHeartbeatAnalyticsProvider.AdvertBreakData(
      name = advertBreakData.adType(),
      position = if (isLive) {
        // With chapterIndex fixed at 1, every live break reports pod position "1".
        getChapterIndex().toString()
      } else {
        ((advertBreakData.positionWithinStream?.index ?: 0) + 1).toString()
      },
      startTime = advertBreakData.startTime.milliseconds.toDouble(DurationUnit.SECONDS),
    )

  /**
   * A break with no stream position, or with a position type other than pre-, mid- or post-roll,
   * reports NoValue.
   */
  private fun AdBreakData.adType(): String =
    when (this.positionWithinStream?.type) {
      AdPositionType.PreRoll -> PreRoll.value
      AdPositionType.MidRoll -> MidRoll.value
      AdPositionType.PostRoll -> PostRoll.value
      else -> AdobeMediaConstants.NoValue.value
    }

  /**
   * Uses the player name, application version and platform fields as they stand after the last
   * initializeData or setter call.
   */
  private fun buildVideoAppInformationMetadata() = mapOf(
    AdobeOneAppMediaMetadataKey.AppInfo.VideoApp.key to playerName,
    AppInfo.Version.key to applicationVersion,
    AdobeOneAppMediaMetadataKey.AppInfo.VideoPlatform.key to platform,
  )

  /**
   * Builds the entries shared by every asset type. Empty strings for MVPD, call sign, clip type
   * and the grace id become Unknown, and an empty screen becomes Normal. Season and episode
   * numbers are stringified, with NotAvailable when absent.
   */
  private fun buildVideoAssetAnalyticsCommonMetadata(
    assetMetadata: AssetMetadata?,
  ): Map<String, String> {
    // Account segments are joined with commas for the status entry, for example ["a", "b"] becomes
    // "a,b", and an empty list gives NotAvailable. The playlist values come from the fields that
    // initializeData sets.
    val assetMetadataMap: MutableMap<String, String> = mutableMapOf(
      VideoInfo.Gtm.key to (assetMetadata?.videoGtm ?: NotAvailable.value),
      // Sports metadata is read but sport and league are always reported as not available
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoSport.key to assetMetadata?.getSportsMetadata().let { NotAvailable.value },
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoLeague.key to assetMetadata?.getSportsMetadata().let { NotAvailable.value },
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoNetwork.key to (assetMetadata?.networkName ?: NotAvailable.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoProgram.key to
        (assetMetadata?.seriesMetadata?.seriesName ?: NotAvailable.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoSeason.key to
        (assetMetadata?.seriesMetadata?.seasonNumber ?: NotAvailable.value).toString(),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoEpNumber.key to
        (assetMetadata?.seriesMetadata?.episodeNumber ?: NotAvailable.value).toString(),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoTitle.key to
        (assetMetadata?.seriesMetadata?.episodeTitle ?: NotAvailable.value),
      AmediaFriendlyName.key to (assetMetadata?.seriesMetadata?.episodeTitle ?: NotAvailable.value),
      VideoInfo.Status.key to (getAccountSegment().takeIf(List<String>::isNotEmpty)
        ?.joinToString(",") ?: NotAvailable.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoSubCat2.key to (assetMetadata?.subGenre?.takeIf(List<String>::isNotEmpty)
        ?.joinToString(",") ?: NotAvailable.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoSubCat1.key to (assetMetadata?.genre ?: NotAvailable.value),
      VideoInfo.VideoInitiate.key to (assetMetadata?.videoInitiate ?: NotAvailable.value),
      VideoInfo.VideoExperience.key to (assetMetadata?.videoExperience?.lowercase()
        ?: NotAvailable.value),
      VideoInfo.VideoPlaylist.key to (getPlaylistIdentifier() ?: NotAvailable.value),
      VideoInfo.VideoItemNumber.key to (getPositionInPlaylist() ?: NotAvailable.value),
      VideoInfo.VideoCuration.key to (assetMetadata?.videoCuration?.type ?: NotAvailable.value),
      VideoInfo.VideoSponsor.key to (assetMetadata?.videoSponsor ?: NotAvailable.value),
      VideoInfo.CoppaApplies.key to getCoppaApplies().toString(),
      VideoInfo.VideoLanguage.key to assetOriginalLanguage,
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoAirDate.key to
        formatDateOrNotAvailable(assetMetadata?.tvAirdate, "MM-dd-yyyy"),
      VideoInfo.Channel.key to channel,
      PlayerInfo.PlayerVersion.key to deviceContext.sdkVersion,
      VideoInfo.DMP.key to dmpString(),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoMvpd.key to (assetMetadata?.videoMvpd?.takeIf(String::isNotEmpty)
        ?: Unknown.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoScreen.key to (assetMetadata?.videoScreen?.takeIf(String::isNotEmpty)
        ?: Normal.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoCallSign.key to (assetMetadata?.videoCallSign?.takeIf(String::isNotEmpty)
        ?: Unknown.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoClipType.key to (assetMetadata?.videoClipType?.takeIf(String::isNotEmpty)
        ?: Unknown.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoTmsId.key to (assetMetadata?.graceId?.takeIf(String::isNotEmpty)
        ?: Unknown.value),
      AdobeOneAppMediaMetadataKey.VideoInfo.VideoPvid.key to (playoutResponseData.contentId ?: NotAvailable.value),
    )

    // Custom properties may only add new keys. A key already present in this map is dropped with a
    // warning. The check covers only this map, not the date or app maps that are merged alongside
    // it.
    customProperties?.forEach { (key, value) ->
      if (!assetMetadataMap.containsKey(key)) {
        // A null value, or a value whose string form is empty, is reported as Unknown.
        assetMetadataMap[key] = value?.toString()?.takeIf { it.isNotEmpty() } ?: AdobeMediaConstants.Unknown.value
      } else {
        logger.warn("Custom property for `$key` dropped as it will overwrite an existing value")
      }
    }

    return assetMetadataMap
  }

  /**
   * Builds the VOD-only entries. The playout content id fills the asset, Adobe asset id and GUID
   * keys, and the publish date comes from availableSince. A non-linear duration of 5,400,000 ms
   * gives a length of "5400.0".
   */
  private fun buildVideoAssetAnalyticsVodMetadata(
    vodMetadata: VodMetadata?,
  ): Map<String, String> {
    val assetMetadataMap: MutableMap<String, String> = mutableMapOf(
      VideoInfo.Asset.key to (playoutResponseData.contentId ?: NotAvailable.value),
      VideoInfo.AdobeAssetId.key to (playoutResponseData.contentId ?: NotAvailable.value),
      VideoInfo.PublishDate.key to formatDateOrNotAvailable(vodMetadata?.availableSince, "MM-dd-yyyy"),
      VideoInfo.Length.key to when (assetType) {
        AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel ->
          null
        else ->
          vodMetadata?.durationInMilliseconds?.toDuration(
            DurationUnit.MILLISECONDS,
          )?.toDouble(DurationUnit.SECONDS)
      }.toString(),
      VideoGuid.key to (playoutResponseData.contentId ?: NotAvailable.value),
    )
    // The media id key is added only when a Freewheel content id exists, so it can be missing from
    // the map instead of holding a placeholder.
    playoutResponseData.thirdPartyData?.freewheel?.contentId?.let {
      assetMetadataMap[VideoInfo.MediaId.key] = it
    }

    // Returns a read-only copy of the mutable builder map.
    return assetMetadataMap.toMap()
  }

  /**
   * Builds the live and linear entries. Which id fills each key depends on the stream type: linear
   * and exclusive channels use the service key, while live events use the playout content id.
   */
  private fun buildVideoAssetAnalyticsLinearMetadata(linearMetadata: LiveMetadata?): Map<String, String> {
    val assetName: String = linearMetadata?.name?.takeIf(String::isNotEmpty) ?: NotAvailable.value
    // The publish date is the programme start time formatted as MM-dd-yyyy, or NotAvailable when
    // there is no start time.
    val publishDate = linearMetadata?.programmeStarted?.let {
      it.time.toDuration(DurationUnit.MILLISECONDS).formatDate("MM-dd-yyyy")
    } ?: NotAvailable.value

    // The segment start is reported as raw epoch seconds in string form, or NoValue when absent.
    val startTime = linearMetadata?.currentContentSegmentEpochStartTimeInSeconds?.toString()
      ?: AdobeMediaConstants.NoValue.value

    // The stream type is the lowercased enum name, for example Linear becomes "linear". Any other
    // type gives NoValue.
    val streamType = when (assetType) {
      AdobeMediaStreamType.Linear,
      AdobeMediaStreamType.ExclusiveChannel,
      AdobeMediaStreamType.Live,
      -> assetType.name.lowercase()
      else -> AdobeMediaConstants.NoValue.value
    }

    val mediaId = playoutResponseData.thirdPartyData?.freewheel?.contentId

    // Linear and exclusive channel asset ids carry a "Linear:" prefix before the service key. The
    // GUID below uses the bare service key.
    val assetId = when (assetType) {
      AdobeMediaStreamType.Linear,
      AdobeMediaStreamType.ExclusiveChannel,
      -> playoutResponseData.serviceKey?.let { "Linear:$it" }
      AdobeMediaStreamType.Live -> playoutResponseData.contentId
      else -> null
    } ?: AdobeMediaConstants.NotAvailable.value

    val guid = when (assetType) {
      AdobeMediaStreamType.Linear, AdobeMediaStreamType.ExclusiveChannel -> playoutResponseData.serviceKey
      AdobeMediaStreamType.Live -> playoutResponseData.contentId
      else -> null
    } ?: AdobeMediaConstants.NotAvailable.value

    // For the three live types, a known duration is reported in seconds, such as "3600.0".
    // Otherwise the integer 86400 is used, which stringifies as "86400" with no decimal part.
    val length = when (assetType) {
      AdobeMediaStreamType.Linear,
      AdobeMediaStreamType.ExclusiveChannel,
      AdobeMediaStreamType.Live,
      -> linearMetadata?.durationInMilliseconds?.toDuration(DurationUnit.MILLISECONDS)?.toDouble(DurationUnit.SECONDS)
        ?: 86400
      else -> 86400
    }.toString()

    // Linear and exclusive channel playheads measure wall-clock time since the programme started.
    // Other types use the last playback time that was set on this provider.
    val playhead: Any? = when (assetType) {
      AdobeMediaStreamType.Linear,
      AdobeMediaStreamType.ExclusiveChannel,
      -> {
        // Example: a programme that started 1,800,000 ms before the current date gives a playhead
        // of 1800.0 seconds.
        val currentTime = dateProvider.currentDate.time
        linearMetadata?.programmeStarted?.let {
          (currentTime - it.time).milliseconds.toDouble(DurationUnit.SECONDS)
        } ?: NotAvailable.value
      }
      else -> currentPlaybackTimeInSeconds
    }

    // Unlike the asset id and the GUID, the pvid also covers FullEventReplay, which reports the
    // playout content id.
    val pvid: String = when (assetType) {
      AdobeMediaStreamType.Linear,
      AdobeMediaStreamType.ExclusiveChannel,
      -> playoutResponseData.serviceKey
      AdobeMediaStreamType.Live, AdobeMediaStreamType.FullEventReplay -> playoutResponseData.contentId
      else -> null
    } ?: NotAvailable.value

    // The position is fixed at "1". The playhead is stringified here because it may be either a
    // Double or the NotAvailable string.
    val assetMetadataMap: MutableMap<String, String> = mutableMapOf(
      VideoInfo.Name.key to assetName,
      VideoInfo.PublishDate.key to publishDate,
      VideoInfo.StartTime.key to startTime,
      PlayerInfo.PlayerName.key to playerName,
      PlaybackInfo.Playhead.key to playhead.toString(),
      VideoInfo.Length.key to length,
      VideoInfo.StreamType.key to streamType,
      VideoInfo.Position.key to 1.toString(),
      VideoInfo.Asset.key to assetId.toString(),
      VideoInfo.AdobeAssetId.key to assetId.toString(),
      VideoGuid.key to guid,
      VideoInfo.VideoPvid.key to pvid,
    )

    // As in the VOD map, the media id key is added only when a Freewheel content id exists.
    mediaId?.let { assetMetadataMap[VideoInfo.MediaId.key] = it }

    return assetMetadataMap
  }

  /**
   * Replaces the session inputs and re-derives every field through initializeData, so callers must
   * pass the new metadata even when only the playout response changed.
   */
  override fun updateSessionData(
    playoutResponseData: CommonPlayoutResponseData?,
    assetMetadata: AssetMetadata?,
  ) {
    // A null playout response keeps the previous one.
    playoutResponseData?.let { this.playoutResponseData = it }
    // The asset metadata is replaced unconditionally, so passing null clears it, and later builds
    // then fall back to the placeholder values.
    this.assetMetadata = assetMetadata
    initializeData()
  }

  /**
   * The DMP flag inverts COPPA: "N" when COPPA applies and "Y" otherwise. The advert map and the
   * common map share this value.
   */
  private fun dmpString() = if (getCoppaApplies()) "N" else "Y"

  /**
   * The chapter name is derived from the programme name and the index. A null length becomes 86400
   * seconds, and the start position is converted to seconds, for example 90 seconds becomes 90.0.
   */
  override fun createChapterData(
    index: Int,
    startPos: Duration,
    length: Duration?,
  ): AdobeMediaHeartbeatAnalyticsProvider.ChapterData {
    return AdobeMediaHeartbeatAnalyticsProvider.ChapterData(
      name = AdobeMediaAnalyticsProvider.getChapterName(
        programmeName = getProgrammeName(),
        index = index,
      ),
      position = index,
      length = (length ?: 86400.seconds).toDouble(DurationUnit.SECONDS),
      startTime = startPos.toDouble(DurationUnit.SECONDS),
    )
  }

  /**
   * A null date yields NotAvailable; otherwise the date's epoch milliseconds are formatted with
   * the given pattern.
   */
  private fun formatDateOrNotAvailable(date: Date?, datePattern: String): String =
    date?.time?.toDuration(DurationUnit.MILLISECONDS)?.formatDate(datePattern) ?: NotAvailable.value
}
