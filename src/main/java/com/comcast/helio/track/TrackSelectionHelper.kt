/*
 * Applies playback track preferences to a DefaultTrackSelector. Every method copies the selector's
 * current parameters into a builder, changes one setting and hands the result back, so settings
 * from earlier calls persist. Manual choices are stored as per-type overrides: select creates
 * them, and clear and disableSubtitles remove them.
 */
package com.comcast.helio.track

import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/**
 * Wrapper around the [DefaultTrackSelector] that handles setting [TrackSelectionOverride]s and provides a method of manually
 * clearing the overrides. This class doesn't modify any existing functionality of the [DefaultTrackSelector], it just
 * acts as a wrapper class.
 * */
data class TrackSelectionHelper(private val selector: DefaultTrackSelector) {
    fun setPreferredAudioLanguages(languages: List<String>) {
        // An empty list becomes an empty vararg array, which leaves no preferred audio language.
        val params = selector.buildUponParameters().setPreferredAudioLanguages(*languages.toTypedArray()).build()
        selector.setParameters(params)
    }

    fun setPreferredTextLanguage(language: String?) {
        val params = selector.buildUponParameters().setPreferredTextLanguage(language)
        selector.setParameters(params)
    }

    /**
     * @param track Selects only the provided [track]. Any existing override for the same track type is cleared and
     * replaced by an override for the newly selected [track].
     * */
    fun select(track: TrackInfo) {
        val params = selector.buildUponParameters()
        // The type is re-enabled first so that a chosen track of a turned-off type (for example,
        // text after disableSubtitles(true)) still plays. The override keeps only trackIndex from
        // its group.
        params.setTrackTypeDisabled(track.trackData.group.type, false)
            .clearOverridesOfType(track.trackData.group.type)
            .setOverrideForType(
                TrackSelectionOverride(track.trackData.group, listOf(track.trackData.trackIndex))
            )

        selector.setParameters(params)
    }

    fun clear(track: TrackInfo) {
        // Only the override is removed. A disabled type stays disabled; otherwise the selector
        // picks tracks by its preferences again.
        val params = selector.buildUponParameters().clearOverridesOfType(track.trackData.group.type)

        selector.setParameters(params)
    }

    fun disableSubtitles(disabled: Boolean) {
        val params = selector.buildUponParameters()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT) // If we disable/enable subtitles we remove track selection.
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, disabled)

        selector.setParameters(params)
    }

    fun setMaxAudioChannelCount(count: Int) {
        val params = selector.buildUponParameters().setMaxAudioChannelCount(count)

        selector.setParameters(params)
    }
}
