/*
 * Extends DefaultTrackSelector to record, for each audio track, whether it is supported within the
 * current parameters and whether an optional HelioAudioTrackFilter accepted it. That record
 * decides which audio tracks are eligible. selectTracks clears the per-pass state and runs the
 * parent's selection. During that selection, selectAudioTrack computes the eligibility map before
 * delegating, and getAudioTrackSelectionEligibility reads it. The map travels inside the result's
 * info object and becomes currentAudioTrackEligibility only when onSelectionActivated receives it;
 * the parent's own info is then passed on.
 */
package com.comcast.helio.api.player.trackselection

import android.content.Context
import android.util.Pair
import androidx.media3.common.C
import androidx.media3.common.TrackGroup
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelectorResult
import com.comcast.helio.track.AudioTrackInfo
import com.comcast.helio.track.TrackData

open class HelioTrackSelector(
    context: Context,
    initialParameters: DefaultTrackSelector.Parameters,
    factory: ExoTrackSelection.Factory,
    private val audioFilter: HelioAudioTrackFilter?,
) : DefaultTrackSelector(context, initialParameters, factory) {
    /**
     * Result info that pairs the audio eligibility map with the parent's info, so the parent still
     * gets back its own object on activation.
     */
    private data class HelioTrackSelectionInfo(val eligibleTracks: Map<TrackGroup, Array<AudioTrackEligibility>>?, val parentSelectorInfo: Any?)
    /**
     * An audio group with the renderer and group indexes needed to read
     * rendererFormatSupports[renderer][group][track].
     */
    private data class MappedTrackGroup(val group: TrackGroup, val rendererIndex: Int, val groupIndex: Int)
    /**
     * Holds the map computed during one selectTracks pass; it is cleared at the start of each pass
     * so a previous pass's map is never read.
     */
    private class OngoingSelectionState(var eligibleAudioTracks: Map<TrackGroup, Array<AudioTrackEligibility>>? = null) {
        fun reset() {
            eligibleAudioTracks = null
        }
    }

    private val ongoingSelectionState = OngoingSelectionState()

    /**
     * Eligibility of the activated selection, not of the most recent pass; it is null until a
     * selection carrying audio eligibility is activated.
     */
    var currentAudioTrackEligibility: Map<TrackGroup, Array<AudioTrackEligibility>>? = null
        private set

    @Throws(ExoPlaybackException::class)
    override fun selectTracks(rendererCapabilities: Array<RendererCapabilities>, trackGroups: TrackGroupArray, periodId: MediaSource.MediaPeriodId, timeline: Timeline): TrackSelectorResult {
        // The reset must come before the parent call, because the parent's audio selection fills
        // this state; if no audio selection happens, the map stays null in the result.
        ongoingSelectionState.reset()
        val parentResult = super.selectTracks(rendererCapabilities, trackGroups, periodId, timeline)
        val helioInfo = HelioTrackSelectionInfo(ongoingSelectionState.eligibleAudioTracks, parentResult.info)
        return TrackSelectorResult(parentResult.rendererConfigurations, parentResult.selections, parentResult.tracks, helioInfo)
    }

    override fun onSelectionActivated(selectionInfo: Any?) {
        // A null info gives null eligibility and passes null to the parent; any object of another
        // type throws ClassCastException here.
        val helioInfo = selectionInfo as HelioTrackSelectionInfo?
        currentAudioTrackEligibility = helioInfo?.eligibleTracks
        super.onSelectionActivated(helioInfo?.parentSelectorInfo)
    }

    @Throws(ExoPlaybackException::class)
    override fun selectAudioTrack(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, rendererFormatSupports: Array<Array<IntArray>>, rendererMixedMimeTypeAdaptationSupports: IntArray, params: Parameters): Pair<ExoTrackSelection.Definition, Int>? {
        // Computed before delegating so that getAudioTrackSelectionEligibility can read it while
        // the parent selects.
        ongoingSelectionState.eligibleAudioTracks = determineAudioTrackEligibility(mappedTrackInfo, rendererFormatSupports, params)

        return super.selectAudioTrack(mappedTrackInfo, rendererFormatSupports, rendererMixedMimeTypeAdaptationSupports, params)
    }

    /**
     * Returns one flag per track in the group: true when the track is supported and the filter
     * result is true or null. For example, [SUPPORTED_AND_PASSED_FILTER,
     * SUPPORTED_BUT_FAILED_FILTER, UNSUPPORTED, SUPPORTED] gives [true, false, false, true].
     * Throws IllegalStateException if called before selectAudioTrack set the map, or for a group
     * not mapped to an audio renderer.
     */
    override fun getAudioTrackSelectionEligibility(trackGroup: TrackGroup, rendererSupport: IntArray): BooleanArray {
        val eligibilities = ongoingSelectionState.eligibleAudioTracks
        check(eligibilities != null) { "this method can only be called after audio track selection has started" }
        val eligibilityInfo = eligibilities[trackGroup]
        checkNotNull(eligibilityInfo) { "eligibility info not found (should never happen)" }

        val trackSelectionEligibility = BooleanArray(trackGroup.length)
        var i = 0
        eligibilityInfo.forEach { eligibility ->
            trackSelectionEligibility[i++] =
                eligibility.isSupportedAndWithinConstraints && eligibility.hasPassedAudioTrackFilter != false
        }

        return trackSelectionEligibility
    }

    private fun determineAudioTrackEligibility(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
                                               rendererFormatSupports: Array<Array<IntArray>>,
                                               params: Parameters): Map<TrackGroup, Array<AudioTrackEligibility>> {
        val eligibility = mutableMapOf<TrackGroup, Array<AudioTrackEligibility>>()

        // Every mapped audio track starts as UNSUPPORTED, so each group has an array of exactly
        // group.length entries before the lists below overwrite some of them.
        allMappedAudioTrackGroups(mappedTrackInfo).forEach { mappedTrackGroup ->
            // initialize all audio tracks as unsupported, once we finish querying ExoPlayer it will only possibly change for some tracks
            eligibility[mappedTrackGroup.group] = Array(mappedTrackGroup.group.length) { UNSUPPORTED }
        }

        val (supportedAudioTracks, unsupportedAudioTracks) = allSupportedAndUnsupportedAudioTracks(mappedTrackInfo, rendererFormatSupports, params)

        // mark unsupported audio tracks now as we won't check with the filter (since they're unsupported anyway)
        unsupportedAudioTracks.forEach { unsupportedAudioTrack ->
            eligibility.updateEligibilityFor(unsupportedAudioTrack, UNSUPPORTED)
        }

        // Without a filter, supported tracks get a null filter result, which
        // getAudioTrackSelectionEligibility treats as passing.
        if (audioFilter == null) {
            supportedAudioTracks.forEach { supportedAudioTrack ->
                eligibility.updateEligibilityFor(supportedAudioTrack, SUPPORTED)
            }
        } else {
            // supported tracks fail the filter unless the filter passes them below
            supportedAudioTracks.forEach { supportedAudioTrack ->
                eligibility.updateEligibilityFor(supportedAudioTrack, SUPPORTED_BUT_FAILED_FILTER)
            }

            // Supported tracks were first marked as failing and are overwritten only for items the
            // filter returns, so an empty result leaves every supported track ineligible. Each
            // returned item must be an AudioTrackInfo for a group in the map, or the cast or
            // checkNotNull throws.
            audioFilter.filterTracks(supportedAudioTracks).forEach { tracksPassedByTheFilters ->
                eligibility.updateEligibilityFor(tracksPassedByTheFilters as AudioTrackInfo, SUPPORTED_AND_PASSED_FILTER)
            }
        }

        return eligibility
    }

    /**
     * Writes into the existing array in place. Throws IllegalStateException if the group is not in
     * the map, and trackIndex must lie within 0 until group.length.
     */
    private fun MutableMap<TrackGroup, Array<AudioTrackEligibility>>.updateEligibilityFor(trackInfo: AudioTrackInfo, eligibility: AudioTrackEligibility) {
        val trackGroupInfo = this[trackInfo.trackData.group]
        checkNotNull(trackGroupInfo)
        trackGroupInfo[trackInfo.trackData.trackIndex] = eligibility
    }

    /**
     * Splits every track of every mapped audio group into supported and unsupported, using
     * isAudioSupportedAndWithinConstraints with the track's format, its renderer support flags and
     * params.
     */
    private fun allSupportedAndUnsupportedAudioTracks(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        rendererFormatSupports: Array<Array<IntArray>>,
        params: Parameters
        ): kotlin.Pair<MutableList<AudioTrackInfo>, MutableList<AudioTrackInfo>> {
        val supportedAudioTracks = mutableListOf<AudioTrackInfo>()
        val unsupportedAudioTracks = mutableListOf<AudioTrackInfo>()

        // go through all audio track groups on every audio renderer and organize them into a list of [AudioTrackInfo]
        allMappedAudioTrackGroups(mappedTrackInfo).forEach { mappedTrackGroup ->
            for (applyTo in 0 until mappedTrackGroup.group.length) {
                // Support flags are indexed by renderer, then by group within that renderer, then
                // by track, which is why MappedTrackGroup keeps both indexes.
                val isSupportedAndWithinConstraints = isAudioSupportedAndWithinConstraints(mappedTrackGroup.group.getFormat(applyTo),
                    rendererFormatSupports[mappedTrackGroup.rendererIndex][mappedTrackGroup.groupIndex][applyTo], params)
                val audioTrackInfo = AudioTrackInfo(
                    mappedTrackGroup.group.getFormat(applyTo),
                    TrackData(mappedTrackGroup.group, applyTo)
                )

                if (isSupportedAndWithinConstraints) {
                    supportedAudioTracks.add(audioTrackInfo)
                } else {
                    unsupportedAudioTracks.add(audioTrackInfo)
                }

            }
        }

        return supportedAudioTracks to unsupportedAudioTracks
    }

    /**
     * Collects groups only from renderers whose type is audio, in renderer order and then group
     * order. With no audio renderer or no audio groups the list is empty, and so is the
     * eligibility map.
     */
    private fun allMappedAudioTrackGroups(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): List<MappedTrackGroup> {
        val mappedGroups = mutableListOf<MappedTrackGroup>()
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            // only interested in audio renderers
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) {
                continue
            }
            val mappedTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until mappedTrackGroups.length) {
                val audioTrackGroup = mappedTrackGroups[groupIndex]
                mappedGroups.add(MappedTrackGroup(audioTrackGroup, rendererIndex, groupIndex))
            }
        }
        return mappedGroups
    }

    /**
     * SUPPORTED_BUT_FAILED_FILTER is the only value here whose filter result is false, so it is
     * the only supported state that getAudioTrackSelectionEligibility rejects.
     */
    companion object {
        private val UNSUPPORTED = AudioTrackEligibility(false, null)
        private val SUPPORTED = AudioTrackEligibility(true, null)
        private val SUPPORTED_BUT_FAILED_FILTER = AudioTrackEligibility(true, false)
        private val SUPPORTED_AND_PASSED_FILTER = AudioTrackEligibility(true, true)
    }
}
