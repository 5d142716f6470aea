/*
 * Turns the tracks a prepared DownloadHelper exposes into this SDK's Track models, picks which of
 * them may be offered for download, and turns a chosen set back into a
 * track-selection predicate over the helper's indices. tracksFromDownloadHelper walks every period, renderer,
 * group and track, builds a Track per recognised format with a RendererKey holding its four
 * indices, then filters audio by eligibility and language and video by bitrate and quality cap.
 * getTrackSelectionPredicate later reads those RendererKeys back to match the indices the helper
 * asks about. The helper must already be prepared, since both the mapped track info and the
 * HelioTrackSelector's audio eligibility are read from it.
 */
package com.sky.core.player.sdk.downloads

import android.media.MediaDrm
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.drm.KeySystem
import com.comcast.helio.drm.MediaDrmWrapper
import com.comcast.helio.drm.isHardwareBackedDrmKeyDecoding
import com.sky.core.player.sdk.common.MediaCharacteristic
import com.sky.core.player.sdk.common.downloads.AudioTrack
import com.sky.core.player.sdk.common.downloads.ImageTrack
import com.sky.core.player.sdk.common.downloads.SubtitleTrack
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.common.downloads.TrackType
import com.sky.core.player.sdk.common.downloads.VideoTrack
import com.sky.core.player.sdk.common.MediaCharacteristicsMapperKt
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.CommonBitrates
import com.sky.core.player.sdk.util.isSameLanguage

/**
 * The support check is a constructor parameter so another (Format, DrmType, MediaDrm) check can be
 * passed in; by default it uses the decoder query in the companion.
 */
internal class DownloadUtil(
    private val isFormatSupportedResolver:
    (Format, DrmType, MediaDrm) -> Boolean = Companion::isFormatSupported
) {

    companion object {
        /**
         * Only video formats are checked against decoders; audio, text and image formats always
         * count as supported.
         */
        private fun isFormatSupported(format: Format, drmType: DrmType, mediaDrm: MediaDrm): Boolean {
            // The sample MIME type is preferred over the container type, and an empty string makes
            // MimeTypes.isVideo false, so a format with neither type counts as supported.
            val mimeType = format.sampleMimeType
                ?: format.containerMimeType
                ?: ""

            return if (MimeTypes.isVideo(mimeType)) {
                val composedDecoders = MediaCodecUtil.getDecoderInfos(
                    mimeType,
                    requireSecureDecoder(drmType, mediaDrm),
                    false
                )
                // A video format counts as supported when at least one decoder reports it can
                // handle this width, height and frame rate. A decoder without video capabilities
                // counts as a no.
                composedDecoders.any {
                    it.capabilities?.videoCapabilities?.areSizeAndRateSupported(
                        format.width,
                        format.height,
                        format.frameRate.toDouble()
                    ) ?: false
                }
            } else true
        }

        // A secure decoder is needed when the DRM keys are hardware backed
        private fun requireSecureDecoder(
            drmType: DrmType,
            mediaDrm: MediaDrm
        ): Boolean =
            drmType.getKeySystem()?.let {
                // Only Widevine and PlayReady give a KeySystem, so VGC and None never ask for a
                // secure decoder.
                isHardwareBackedDrmKeyDecoding(
                    it,
                    MediaDrmWrapper(mediaDrm)
                )
            } ?: false

        fun DrmType.getKeySystem(): KeySystem? =
            when (this) {
                DrmType.Widevine -> KeySystem.Widevine
                DrmType.PlayReady -> KeySystem.PlayReady
                DrmType.VGC -> null
                DrmType.None -> null
            }
    }

    private val tag = "DownloadUtil"

    /**
     * The index map is built once here, so every call the predicate gets is only a few map
     * lookups. For example, keys (0,1,2,3) and (0,1,2,5) give {0:{1:{2:[3,5]}}}. A call with
     * (0,1,2,5) returns true, while (0,1,3,5) returns false because group 3 is absent.
     */
    fun getTrackSelectionPredicate(
        tracks: Set<Track>
    ): (periodIndex: Int, rendererIndex: Int, groupIndex: Int, trackIndex: Int) -> Boolean {
        val mediaTrackMap = generateMediaTrackMap(tracks)
        return { periodIndex, rendererIndex, groupIndex, trackIndex ->
            mediaTrackMap[periodIndex]?.get(rendererIndex)?.get(groupIndex)?.contains(trackIndex) == true
        }
    }

    // period index -> renderer index -> group index -> track indices
    private fun generateMediaTrackMap(tracks: Set<Track>): MutableMap<Int, MutableMap<Int, MutableMap<Int, MutableList<Int>>>> =
        tracks.map { it.info as RendererKey }.fold(mutableMapOf()) { map, key ->
            val mediaTrackMap = map.getOrPut(key.periodIndex) { mutableMapOf() }
            val rendererGroupMap = mediaTrackMap.getOrPut(key.rendererIndex) { mutableMapOf() }
            val groupTrackList = rendererGroupMap.getOrPut(key.groupIndex) { mutableListOf() }
            groupTrackList.add(key.trackIndex)
            map
        }

    class DownloadHelperHolder(
        val helper: DownloadHelper,
        val trackSelector: DefaultTrackSelector,
    )

    fun tracksFromDownloadHelper(
        helperHolder: DownloadHelperHolder,
        drmType: DrmType,
        mediaDrm: MediaDrm,
        isForceSoftwareBackedDrmKeyDecoding: Boolean,
        minVideoQualityCap: VideoQualityCap,
        audioLanguages: Set<String>,
    ): Set<Track> {
        /**
         * The cast throws IllegalStateException when the holder was built with any other
         * DefaultTrackSelector, because audio eligibility is read from HelioTrackSelector.
         */
        val trackSelector = helperHolder.trackSelector as? HelioTrackSelector
            ?: error("DownloadHelper must use HelioTrackSelector")
        (0 until helperHolder.helper.periodCount).forEach { periodIndex ->
            val mappedTrackInfo = helperHolder
                .helper
                .getMappedTrackInfo(periodIndex)
            // This pass only logs; unmapped groups are never turned into tracks.
            maybeLogUnmappedTrackGroupWarning(periodIndex, mappedTrackInfo.unmappedTrackGroups)
        }
        CvLog.d(tag) {
            "Selecting tracks for drmType=$drmType, " +
                "forceSoftwareBackedDrmKeyDecoding=$isForceSoftwareBackedDrmKeyDecoding, " +
                "minVideoQualityCap=$minVideoQualityCap, audioLanguages=$audioLanguages"
        }

        /**
         * Tracks come out in period, renderer, group, track order, and that order is kept through
         * the filters below.
         */
        val allTracks = helperHolder.helper.allTracksFromMappedGroups(drmType, mediaDrm)

        val selectableAudioTracks = getSelectableAudioTracks(
            allTracks.filterIsInstance<AudioTrack>(),
            trackSelector,
            audioLanguages
        )

        val selectableVideoTracks = allTracks
            .filterIsInstance<VideoTrack>()
            .filter {
                it.isSelectable(
                    isForceSoftwareBackedDrmKeyDecoding,
                    minVideoQualityCap
                )
            }

        /**
         * Subtitle and image tracks are never filtered and are always offered.
         */
        val alsoAdditionalTracks = allTracks
            .filterNot {
                it is AudioTrack || it is VideoTrack
            }

        val selectableTracks = selectableAudioTracks + selectableVideoTracks + alsoAdditionalTracks
        logSelectableTracks(selectableTracks, allTracks)
        /**
         * The result holds audio, then video, then other tracks, and toSet drops any duplicates.
         */
        return selectableTracks.toSet()
    }

    private fun VideoTrack.isSelectable(
        forceSoftwareBackedDrmKeyDecoding: Boolean,
        minVideoQualityCap: VideoQualityCap
    ): Boolean {
        // Forcing software-backed DRM key decoding caps video at CommonBitrates.HD_BITRATE. A
        // track above that bitrate is rejected before the quality cap is looked at.
        val passesCapabilitiesCheck = if (forceSoftwareBackedDrmKeyDecoding) {
            this.getBitrate() <= CommonBitrates.HD_BITRATE
        } else true
        if (!passesCapabilitiesCheck) return false

        // Each cap keeps only tracks strictly above its limit. With MaxResolutionCap(width null,
        // height 720), a 1080-line track passes and a 720-line track fails. When widthPixels is
        // set, the width must also be greater.
        val passesQualityCheck = when (minVideoQualityCap) {
            VideoQualityCap.None -> true
            is VideoQualityCap.MaxBitrateCap -> this.getBitrate() > minVideoQualityCap.maxVariantBps
            is VideoQualityCap.MaxResolutionCap -> {
                (minVideoQualityCap.widthPixels == null || this.getWidth() > minVideoQualityCap.widthPixels) &&
                        this.getHeight() > minVideoQualityCap.heightPixels

            }

            is VideoQualityCap.DrmCapabilityVideoQualityCap -> error("this should never happened because checks in DownloadOptions, PrefetchingComponentArgs would fail earlier")
        }

        return passesQualityCheck
    }


    private fun getSelectableAudioTracks(
        audioTracks: List<AudioTrack>,
        trackSelector: HelioTrackSelector,
        audioLanguages: Set<String>
    ): List<AudioTrack> {
        val tracksWithPassedEligibility = getAudioTracksEligibleForSelection(
            audioTracks = audioTracks,
            trackSelector = trackSelector
        )
        // With no requested languages, every eligible track is kept without any language matching.
        if (audioLanguages.isEmpty()) return tracksWithPassedEligibility

        val normalizedLangCodes = audioLanguages.map {
            Util.normalizeLanguageCode(it)
        }
        val audioLanguageMatch =
            tracksWithPassedEligibility.keepOnlyTracksWithMatchingLanguage(
                langCodes = normalizedLangCodes
            )
        // If eligible tracks exist but none matches any requested language, exactly one default
        // track is returned instead of an empty list.
        val fallbackToDefaultTrack = audioLanguageMatch.isEmpty() && tracksWithPassedEligibility.isNotEmpty()

        return if (fallbackToDefaultTrack)
            listOf(getDefaultTrackWhenNoLanguagesMatch(tracksWithPassedEligibility))
        else
            audioLanguageMatch
    }

    /**
     * A track with a null language never matches. The codes were normalised by the caller, and
     * isSameLanguage does the comparison for each one.
     */
    private fun List<AudioTrack>.keepOnlyTracksWithMatchingLanguage(
        langCodes: List<String>
    ): List<AudioTrack> =
        filter { audioTrack ->
            langCodes.any { langCode ->
                audioTrack.lang?.isSameLanguage(langCode) ?: false
            }
        }


    private fun getAudioTracksEligibleForSelection(
        audioTracks: List<AudioTrack>,
        trackSelector: HelioTrackSelector
    ): List<AudioTrack> {
        // Both values are only set once the selector has run on prepared media. If either is null,
        // checkNotNull throws IllegalStateException.
        val eligibilityInfo = checkNotNull(trackSelector.currentAudioTrackEligibility) {
            "current audio eligibility info should not be null (did you forget to prepare media in download helper?)"
        }
        val mappedTrackInfo = checkNotNull(trackSelector.currentMappedTrackInfo) {
            "mapped track info should not be null (did you forget to prepare media in download helper?)"
        }
        val allowedTracks = mutableListOf<AudioTrack>()
        val filteredTracksWithMissingInfo = mutableListOf<AudioTrack>()
        for (track in audioTracks) {
            val key = track.info as RendererKey
            // Eligibility is keyed by the TrackGroup object from the selector's mapped info, then
            // by track index. The renderer and group indices from the RendererKey must therefore
            // match that mapping.
            val trackInfo = eligibilityInfo[
                mappedTrackInfo.getTrackGroups(key.rendererIndex)[key.groupIndex]
            ]?.get(key.trackIndex)
            // A track is dropped only when its info explicitly says it is unsupported or outside
            // constraints, or that it failed the audio filter. A track with no info at all is
            // still kept, and it is noted for the error log below.
            when {
                trackInfo?.isSupportedAndWithinConstraints() == false -> continue
                trackInfo?.hasPassedAudioTrackFilter == false -> continue
                trackInfo == null -> filteredTracksWithMissingInfo.add(track)
            }

            allowedTracks.add(track)
        }

        if (filteredTracksWithMissingInfo.isNotEmpty())
            CvLog.e(tag) { "Missing audio eligibility info for tracks: $filteredTracksWithMissingInfo" }

        return allowedTracks
    }


    /**
     * Preference order: the first track marked MAIN, then the first with no media characteristics,
     * then the first track. An empty list makes first() throw NoSuchElementException.
     */
    private fun getDefaultTrackWhenNoLanguagesMatch(tracks: List<AudioTrack>): AudioTrack {
        return tracks.find { audioTrack ->
            MediaCharacteristic.MAIN in audioTrack.mediaCharacteristics
        } ?: tracks.find { audioTrack ->
            audioTrack.mediaCharacteristics.isEmpty()
        } ?: tracks.first()
    }


    /**
     * The sequence is filled lazily but turned into a list at once. The support check therefore
     * runs exactly once for every track whose format has any MIME type, including formats that
     * createTrack then drops.
     */
    private fun DownloadHelper.allTracksFromMappedGroups(
        drmType: DrmType,
        mediaDrm: MediaDrm
    ): List<Track> = sequence {

        for (periodIndex in 0 until periodCount) {
            val mappedTrackInfo = getMappedTrackInfo(periodIndex)

            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                for (groupIndex in 0 until trackGroups.length) {
                    val trackGroup = trackGroups[groupIndex]

                    for (trackIndex in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(trackIndex)

                        val keyInfo = RendererKey(
                            periodIndex,
                            rendererIndex,
                            groupIndex,
                            trackIndex
                        )

                        val isFormatSupported = isFormatSupportedResolver(
                            format,
                            drmType,
                            mediaDrm
                        )

                        val track = createTrack(
                            format,
                            keyInfo,
                            isFormatSupported
                        ) ?: continue

                        yield(track)
                    }
                }
            }
        }
    }.toList()

    internal fun maybeLogUnmappedTrackGroupWarning(
        periodIndex: Int,
        unmapped: TrackGroupArray
    ) {
        // Only the first unmapped group's first format is printed. If that group is empty, null is
        // printed.
        if (unmapped.isEmpty.not()) {
            val unmappedFormat =
                unmapped[0]
                    .takeIf { it.length > 0 }
                    ?.getFormat(0)
            CvLog.w(tag) {
                "Period $periodIndex has ${unmapped.length} unmapped track group(s), first format: $unmappedFormat"
            }
        }
    }


    internal fun createTrack(
        format: Format,
        keyInfo: RendererKey,
        isFormatSupported: Boolean
    ): Track? {
        // Every Track built below needs format.id. A null id throws NullPointerException, and a
        // missing label falls back to the id.
        val type = fromExoPlayerFormatToTrackType(format) ?: return null
        return when (type) {
            TrackType.VIDEO -> VideoTrack(
                id = format.id!!,
                label = format.label ?: format.id!!,
                periodIndex = keyInfo.periodIndex,
                isFormatSupported = isFormatSupported,
                bitrate = format.bitrate,
                frameRate = format.frameRate,
                width = format.width,
                height = format.height
            )

            // The language is the normalised one (media3 1.4.1 keeps no raw language). A channel
            // count of Format.NO_VALUE becomes null, and role flags become media characteristics.
            TrackType.AUDIO -> AudioTrack(
                id = format.id!!,
                label = format.label ?: format.id!!,
                periodIndex = keyInfo.periodIndex,
                bitrate = format.bitrate,
                isAudioDescriptionTrack = (format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO) != 0,
                lang = format.language,
                sampleMimeType = format.sampleMimeType,
                codecs = format.codecs,
                channelCount = format.channelCount.takeIf { it != Format.NO_VALUE },
                mediaCharacteristics = MediaCharacteristicsMapperKt.toMediaCharacteristics(format.roleFlags)
            )

            TrackType.SUBTITLE -> SubtitleTrack(
                id = format.id!!,
                label = format.label ?: format.id!!,
                periodIndex = keyInfo.periodIndex,
                lang = format.language
            )

            TrackType.IMAGE -> ImageTrack(
                id = format.id!!,
                label = format.label ?: format.id!!,
                periodIndex = keyInfo.periodIndex,
                width = format.width,
                height = format.height,
                bitrate = format.bitrate
            )
        }.apply { info = keyInfo }
    }


    internal fun fromExoPlayerFormatToTrackType(format: Format): TrackType? {
        // The order of checks decides the type, and the sample MIME type takes precedence over the
        // container type. An empty or unknown type returns null.
        val formatType = format.sampleMimeType ?: format.containerMimeType ?: ""
        return when {
            MimeTypes.isVideo(formatType) -> TrackType.VIDEO
            MimeTypes.isAudio(formatType) -> TrackType.AUDIO
            MimeTypes.isText(formatType) -> TrackType.SUBTITLE
            MimeTypes.isImage(formatType) -> TrackType.IMAGE
            else -> null
        }
    }

    private fun logSelectableTracks(
        selectableTracks: List<Track>,
        allTracks: List<Track>,
    ) {
        // The message is built lazily by CvLog, so it is only built when debug logging is enabled.
        CvLog.d(tag) { "Selectable tracks: $selectableTracks, all tracks: $allTracks" }
    }

}
