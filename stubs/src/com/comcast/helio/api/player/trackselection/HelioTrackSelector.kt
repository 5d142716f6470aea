/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry; the
 * project's own HelioTrackSelector.kt, left out, is written against the forked media3): media3's
 * DefaultTrackSelector that also tells which audio tracks may be selected. For a download or a
 * prefetch, DownloadTracker.createDownloadHelper hands it the helper it selects for; once that
 * helper is prepared, the eligibility of its (first period's) audio tracks is read from the
 * helper's track mapping, and that mapping becomes the selector's current one.
 */
package com.comcast.helio.api.player.trackselection

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import com.comcast.helio.track.AudioTrack
import com.comcast.helio.track.languageOrUnknown
import com.comcast.helio.track.trackId

open class HelioTrackSelector(
    context: Context,
    initialParameters: DefaultTrackSelector.Parameters,
    factory: ExoTrackSelection.Factory,
    private val audioFilter: HelioAudioTrackFilter?,
) : DefaultTrackSelector(context, initialParameters, factory) {
    private var downloadHelper: DownloadHelper? = null
    private var eligibility: Map<TrackGroup, Array<AudioTrackEligibility>>? = null

    internal fun selectFor(helper: DownloadHelper) {
        downloadHelper = helper
        eligibility = null
    }

    /** Per audio track group, per track; null until the helper it selects for is prepared. */
    val currentAudioTrackEligibility: Map<TrackGroup, Array<AudioTrackEligibility>>?
        get() = eligibility ?: downloadHelper?.let { helper ->
            val mappedTrackInfo = helper.getMappedTrackInfo(0)
            onSelectionActivated(mappedTrackInfo)
            determineAudioTrackEligibility(mappedTrackInfo).also { eligibility = it }
        }

    private fun determineAudioTrackEligibility(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): Map<TrackGroup, Array<AudioTrackEligibility>> {
        val result = mutableMapOf<TrackGroup, Array<AudioTrackEligibility>>()
        val supported = mutableListOf<Pair<TrackGroup, AudioTrack>>()
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) continue
            val groups = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until groups.length) {
                val group = groups[groupIndex]
                result[group] = Array(group.length) { trackIndex ->
                    val format = group.getFormat(trackIndex)
                    val playable = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == C.FORMAT_HANDLED &&
                        format.isWithin(parameters)
                    if (playable) supported += group to format.toAudioTrack(groupIndex, trackIndex)
                    AudioTrackEligibility(playable, null)
                }
            }
        }
        // With a filter, each playable track records whether the filter kept it.
        audioFilter?.filterTracks(supported.map { it.second })?.let { kept ->
            supported.forEach { (group, track) ->
                result.getValue(group)[track.trackIndex] = AudioTrackEligibility(true, kept.any { it === track })
            }
        }
        return result
    }

    private fun Format.isWithin(parameters: Parameters): Boolean =
        (bitrate == Format.NO_VALUE || bitrate <= parameters.maxAudioBitrate) &&
            (channelCount == Format.NO_VALUE || channelCount <= parameters.maxAudioChannelCount)

    private fun Format.toAudioTrack(groupIndex: Int, trackIndex: Int) = AudioTrack(
        trackId(groupIndex, trackIndex), languageOrUnknown(), label, sampleMimeType, codecs ?: "",
        bitrate, channelCount, roleFlags, false, groupIndex, trackIndex,
    )
}
