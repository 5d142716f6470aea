package com.sky.core.player.sdk.playerEngine.playerBase

import android.graphics.Color
import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.id3.PrivFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.HelioEventTime
import com.comcast.helio.subscription.TracksChangedEvent
import com.sky.core.player.addon.common.error.PlaybackError
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.sdk.addon.ttml.SleEndTTMLEvent
import com.sky.core.player.sdk.addon.ttml.TTMLParser
import com.sky.core.player.sdk.common.DrmSecurityLevelMode
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.shared.utils.StitchedAdvert
import com.sky.core.player.sdk.subtitles.SubtitleAppearance
import com.sky.core.player.sdk.ttml.TimedMetadataHandler
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.isSameLanguage
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

abstract class PlayerEngineItemImpl(
    private val capabilities: Capabilities,
    private val configuration: Configuration,
    private val kodein: DI,
) : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

    private var currentAudioTrackBitrate = 0
    private var currentMaxBitrateCap: Int? = null
    private var isAdCurrentlyPlaying = false
    protected var player: HelioVideoEngine? = null
        private set
    private var wasSleEndEventNotified = false
    private val tag = javaClass.simpleName
    private val adHocListeners = mutableListOf<AdHocHandler<*>>()


    private fun onStreamOpenFailover(fromCdn: String, toCdn: String, exception: Exception) {
        CvLog.d(tag) { "Stream open failed on $fromCdn, failing over to $toCdn" }
        val error = PlayerError(
            errorCode = PlaybackError.CDN_FAILOVER.code,
            errorText = exception.message.toString(),
            isFatal = false,
            playheadInMillis = getLastKnownPlayhead(),
            internalException = exception
        )
        forEachListener { it.onCdnSwitched(fromCdn, toCdn, error) }
    }


    private fun processEventMessages(timeUs: HelioEventTime, metadata: Metadata) {
        val time = timeUs.getPresentationTimeInSeconds()
        TimedMetadataHandler.convertEventMessageToCommonTimedData(
            time,
            metadata,
        ).forEach { commonTimedData ->
            commonTimedData.takeIf { it.keys.size > 0 }?.let { data ->
                forEachListener { it.onTimedMetaData(data) }
            }
        }
    }

    private fun processNielsenDtvrTags(timeUs: HelioEventTime, metadata: Metadata) {
        val nielsenTag = TimedMetadataHandler.getEntries(metadata)
            .filterIsInstance<PrivFrame>()
            .filter { it.owner.startsWith("www.torvetia.com") }
            .firstOrNull()

        if (nielsenTag != null) {
            val timedMetaData = CommonTimedMetaData()
            timedMetaData.addTag("type", "Id3")
            timedMetaData.addTag(
                "presentationTime",
                timeUs.getPresentationTimeInSeconds().toString(),
            )
            timedMetaData.addTag("messageData", nielsenTag.owner)
            timedMetaData.addTag("text", nielsenTag.owner)
            forEachListener { it.onNielsenDtvrTag(timedMetaData) }
        }
    }

    private fun processSleBingeTimedMetadata(timeUs: HelioEventTime, metadata: Metadata) {
        val presentationTime = timeUs.getPresentationTimeInSeconds()
        val metaData = CommonTimedMetaData()
        for (entry in TimedMetadataHandler.getEntries(metadata).filterIsInstance<TextInformationFrame>().filter { it.value.contains("binge", ignoreCase = true) }) {
            metaData.addTag("type", "Id3")
            metaData.addTag("messageData", entry.value)
            metaData.addTag("presentationTime", presentationTime.toString())
        }
        val sleBingeTimedMetadata = metaData.takeIf { it.keys.size > 0 }

        if (sleBingeTimedMetadata != null) {
            forEachListener { it.onSleBingeMetadata(sleBingeTimedMetadata) }
        }
    }

    private fun processSleEndEvent(timeUs: HelioEventTime, metadata: Metadata) {
        if (wasSleEndEventNotified) return

        val textFrame = TimedMetadataHandler.getEntries(metadata)
            .filterIsInstance<TextInformationFrame>()
            .filter { it.value.contains("sleEnd", ignoreCase = true) }
            .firstOrNull()

        if (textFrame != null) {
            val presentationTimeInMillis = timeUs.toPresentationTimeInMillis().inWholeMilliseconds
            val ttmlParser = kodein.di.direct.instance<TTMLParser>("TTML_PARSER_SLE_END")
            ttmlParser.parse(textFrame.value)
                .filterIsInstance<SleEndTTMLEvent>()
                .firstOrNull()
                ?.let { event ->
                    val expiryTime = ttmlParser.parseTime(event.startTime)

                    val endTime = (presentationTimeInMillis + expiryTime
                        - event.offset.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)

                    wasSleEndEventNotified = true
                    forEachListener { it.onSleEnd(endTime) }
                }
        }
    }

    private fun reportTrackChangedEvent() {
        if (isAdCurrentlyPlaying) return
        normalizeAudioChannels()
        val audioTrackMetaData = currentAudioTrackMetaData()
        val textTrackMetaData = currentTextTrackMetaData()

        audioTrackMetaData.firstOrNull { audio -> audio.isPlaying }?.apply {
            currentAudioTrackBitrate = bitrate
            if (currentMaxBitrateCap != null) updateVideoQuality(false)
        }

        stuckSubtitleRemover.onTracksChanged(textTrackMetaData.firstOrNull { it.isSelected })
        forEachListener { it.onTracksChanged(audioTrackMetaData, textTrackMetaData) }
    }

    private fun resolveForceSoftwareBackedDrmKeyDecoding() = when (configuration.drmSecurityLevelMode) {
        DrmSecurityLevelMode.FORCE_SW_DECODING -> true
        DrmSecurityLevelMode.USE_MAX_DEVICE_LEVEL -> false
        else -> capabilities.hardware.isHardwareDrmRevoked(DrmType.Widevine)
    }

    private fun selectAudioInternal(trackId: Int) {
        val handlerBlock: (Event?) -> Boolean = handler@{
            if (isAdCurrentlyPlaying) return@handler false
            CvLog.d(tag) { "Selecting audio track $trackId of ${player?.trackProvider?.availableAudioTracks}" }
            with(player?.trackProvider?.availableAudioTracks?.getOrNull(trackId)) {
                if (this != null) {
                    player?.selectTrack(this)
                    player?.setPreferredAudioLanguages(listOf(language))

                    return@handler true
                } else {
                    notifyError(
                        "IPE",
                        "Attempted to select an invalid track with id " + trackId,
                        false,
                    )
                }
            }
            false
        }
        if (isAdCurrentlyPlaying) {
            adHocListeners.add(AdHocHandler(TracksChangedEvent::class, handlerBlock))
        } else {
            handlerBlock.invoke(null)
        }
    }

    private fun setPreferredSubtitle() {
        sessionOptions.preferredSubtitleLang?.let { preferredSubtitleLanguage ->

            preferredSubtitleLanguage.forEach { language ->
                val availableSubs = availableSubtitles().firstOrNull { it.language.isSameLanguage(language) }
                if (availableSubs != null) {
                    setSubtitleAppearance(sessionOptions.subtitleAppearance)
                    player?.setPreferredTextLanguage(availableSubs.language)
                    return
                }
            }

            preferredSubtitleLanguage.firstOrNull()?.let {
                setSubtitleAppearance(sessionOptions.subtitleAppearance)
                player?.setPreferredTextLanguage(it)
                return
            }
        }
        return disableSubtitles()
    }

    /**
     * Set `setSubtitleStyle`, from CaptioningManager if it was provided by user or from the provided [subtitleAppearance] if not.
     */
    private fun setSubtitleStyleFromCaptioningManagerWithFallbacks(subtitleAppearance: SubtitleAppearance) {
        val manager = captioningManager
        if (manager.isEnabled) {
            val userStyle = manager.userStyle.takeUnless {
                it.hasForegroundColor() && it.hasBackgroundColor()
            }

            if (userStyle != null) {
                CvLog.d(tag) { "Applying subtitle style from the captioning manager" }
                val compatStyle = CaptionStyleCompat(
                    subtitleAppearance.textColor ?: userStyle.foregroundColor,
                    subtitleAppearance.backgroundColor ?: userStyle.backgroundColor,
                    0,
                    0,
                    0,
                    subtitleAppearance.typeface ?: userStyle.typeface,
                )
                player?.setApplyEmbeddedSubtitleStyle(subtitleAppearance.applyEmbeddedSubtitleStyle)
                player?.setSubtitleAppearance(compatStyle)
            }
        } else {
            CvLog.d(tag) { "Captioning manager disabled, applying subtitle style from the subtitle appearance" }
            setSubtitleStylesFromSubtitleAppearance(subtitleAppearance)
        }
    }

    /**
     * Set `setSubtitleStyle`, from the provided [subtitleAppearance].
     */
    private fun setSubtitleStyleFromUser(subtitleAppearance: SubtitleAppearance) {
        val clearSubStyle = CaptionStyleCompat(
            subtitleAppearance.textColor ?: Color.WHITE,
            subtitleAppearance.backgroundColor ?: Color.BLACK,
            subtitleAppearance.windowColor ?: Color.TRANSPARENT,
            subtitleAppearance.edgeType,
            subtitleAppearance.edgeColor ?: Color.TRANSPARENT,
            subtitleAppearance.typeface,
        )
        player?.setApplyEmbeddedSubtitleStyle(subtitleAppearance.applyEmbeddedSubtitleStyle)
        player?.setSubtitleAppearance(clearSubStyle, subtitleAppearance.textHeight, 1)
    }

    private fun setSubtitleStylesFromSubtitleAppearance(subtitleAppearance: SubtitleAppearance) {
        val delegateStyle = CaptionStyleCompat(
            subtitleAppearance.textColor ?: Color.WHITE,
            subtitleAppearance.backgroundColor ?: Color.BLACK,
            0,
            0,
            0,
            subtitleAppearance.typeface,
        )
        player?.setApplyEmbeddedSubtitleStyle(subtitleAppearance.applyEmbeddedSubtitleStyle)
        player?.setSubtitleAppearance(delegateStyle, subtitleAppearance.textHeight, 1)
    }

    private fun shouldSetResumePosition(response: PlayoutResponse) =
        response.session is OVP.Session.Original || PlaybackType.isLive(
            response.assetType,
        )

    private fun skipAdvert(ad: StitchedAdvert) {
        val adIdentifier = ad.ad.identifier
        val adBreak = ad.adBreak

        adBreak.ads.forEachIndexed { index, adData ->
            if (adData.identifier == adIdentifier) {
                var breakPosition = 0L
                val breakOffset = adBreak.startTime

                if (index == adBreak.ads.lastIndex) {
                    CvLog.v(tag) { "Skipping the last ad of the break" }
                    forEachListener { it.onAdBreakEnded(adBreak) }
                    breakPosition = adBreak.totalDuration
                } else {
                    CvLog.v(tag) { "Skipping an ad within the break" }
                    adBreak.ads.take(index + 1).forEach { adInBreak ->
                        breakPosition += adInBreak.duration
                    }
                }

                // Seek to the end of the skipped ad
                val seekPosition = breakOffset + breakPosition

                getMainThreadCoroutineScope().launch {
                    setLastKnownPlayState(PlayerState.SEEKING)
                    seekController.skipAdSeek(player, seekPosition) {
                        forEachListener { listener -> listener.onAdSkipped(adData, adBreak) }
                    }
                    notifyError(
                        "ASC",
                        appendStallCheckType("Ad skipped due to a stall detection"),
                        false,
                    )
                }
            }
        }
    }
}
