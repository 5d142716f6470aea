/*
 * Links ExoPlayer's DefaultTrackSelector to the PlayerCallbackListener for audio and caption
 * languages. All three methods walk currentMappedTrackInfo the same way, by renderer, then track
 * group, then format. They do nothing until a mapping exists. selectTrackFrom writes
 * renderer-disabled flags and the chosen language back into the selector's parameters.
 * checkForSelectedTracks compares the mapping with a TrackSelectionArray and pushes the results to
 * the listener. availableAudioAndClosedCaptions only reads.
 */
package com.solroria.adinsertion.exoplayer.lang

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.models.MediaOption
import com.solroria.adinsertion.models.MediaType

internal class CaptionAudioUtils(
    private val trackSelector: DefaultTrackSelector,
    private val callbackListener: PlayerCallbackListener
) {
    /**
     * This enables the renderer that has a track matching the MediaOption (language of it).
     * When disable is set, every renderer of the requested type is disabled instead.
     */
    fun selectTrackFrom(mediaOption: MediaOption, isAudio: Boolean, disable: Boolean) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        // The mapping is null until tracks are known, in which case nothing changes.
        if (mappedTrackInfo != null) {
            for (i in 0 until mappedTrackInfo.rendererCount) {
                // We only need to check the specific renderers, if they match the type, which will be audio, or text
                val rendererType = mappedTrackInfo.getRendererType(i)
                // Cycle through all renderers and decide which type of renderer this is, and if this is what we need (audio or text)
                if ((rendererType == C.TRACK_TYPE_AUDIO && isAudio) || (rendererType == C.TRACK_TYPE_TEXT && !isAudio)) {
                    val trackGroups = mappedTrackInfo.getTrackGroups(i)
                    val groupLength = trackGroups.length
                    // A renderer with no track groups is neither enabled nor disabled, even when
                    // disable is set.
                    if (groupLength > 0) {
                        // For the renderer, there are going to be multiple track groups, which have formats where each one can be a
                        // text track, or audio track, however, we need to cycle through formats to determine which exact one we select
                        for (j in 0 until groupLength) {
                            val trackGroup = trackGroups[j]
                            for (k in 0 until trackGroup.length) {
                                val format = trackGroup.getFormat(k)
                                // Enable the renderer when a format matches the language, or disable it when asked to
                                if (format.language == mediaOption.language && !disable) {
                                    // This clears the renderer's disabled flag and makes the
                                    // language the preferred audio or text language, so the
                                    // selector picks its track; it is reapplied for every format
                                    // that matches.
                                    val adParameters =
                                        trackSelector.buildUponParameters().setRendererDisabled(
                                            i,
                                            false
                                        ).let { if (isAudio) it.setPreferredAudioLanguage(format.language) else it.setPreferredTextLanguage(format.language) }
                                    trackSelector.setParameters(adParameters)
                                } else if (disable) {
                                    // This will disable the renderer and clear its selection overrides
                                    val adParameters = trackSelector.buildUponParameters()
                                        .setRendererDisabled(i, true)
                                        .clearSelectionOverrides()
                                    // With disable set, the language is ignored and every format
                                    // of a matching renderer reapplies this.
                                    // clearSelectionOverrides with no argument clears overrides
                                    // for all renderers, not just this one.
                                    trackSelector.setParameters(adParameters)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This will cycle through all of the renderers for the video and report the selected audio and text
     * tracks to the callback listener. Only what is being rendered by the current content (asset) is known,
     * since not all video will have subtitles or audio available for the language.
     */
    fun checkForSelectedTracks(trackSelections: TrackSelectionArray) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            for (i in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                // This is the selection for renderer i, or null when that renderer has nothing
                // selected.
                val trackGroup = trackSelections.get(i)
                for (j in 0 until trackGroups.length) {
                    val group = trackGroups[j]
                    for (k in 0 until group.length) {
                        val format = group.getFormat(k)
                        val mimeType = format.sampleMimeType
                        // Formats without a sample MIME type are skipped entirely and produce no
                        // callback.
                        if (mimeType != null) {
                            // The fallbacks embed the renderer index, so every unlabelled format
                            // in renderer 2 becomes "unknown_language_2" and "unknown_title_2".
                            val language: String = format.language ?: "unknown_language_$i"
                            val title: String = format.label ?: "unknown_title_$i"
                            // Renderers that are neither audio nor text get a null type and report
                            // nothing.
                            val type = when (mappedTrackInfo.getRendererType(i)) {
                                C.TRACK_TYPE_AUDIO -> MediaType.AUDIO
                                C.TRACK_TYPE_TEXT -> MediaType.CLOSED_CAPTION
                                else -> null
                            }
                            val mediaOption =
                                if (trackGroup?.trackGroup == group && (trackGroup == null || trackGroup.indexOf(k) != C.INDEX_UNSET) && type != null) {
                                    MediaOption(type, language, title)
                                } else null
                            type?.let {
                                when (type) {
                                    // Audio is reported only for selected formats; unselected
                                    // audio formats produce no call.
                                    MediaType.AUDIO -> mediaOption?.let {
                                        callbackListener.audioLanguageChange(
                                            mediaOption
                                        )
                                    }
                                    MediaType.CLOSED_CAPTION -> {
                                        // The selected caption format gets a call. Null is sent
                                        // only when the renderer has nothing selected, so an
                                        // unselected format scanned later cannot clear it.
                                        if (mediaOption != null || trackGroup == null) {
                                            callbackListener.closedCaptionLanguageChange(mediaOption)
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This gets a list of available audio and closed caption languages
     */
    fun availableAudioAndClosedCaptions() = mutableListOf<MediaOption>().also { list ->
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        // Without a mapping, the returned list is empty.
        if (mappedTrackInfo != null) {
            for (i in 0 until mappedTrackInfo.rendererCount) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                val rendererType = mappedTrackInfo.getRendererType(i)
                // If it is audio or text track type, then go through it to get the language options
                if (rendererType == C.TRACK_TYPE_TEXT || rendererType == C.TRACK_TYPE_AUDIO) {
                    for (j in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[j]
                        for (k in 0 until trackGroup.length) {
                            val format = trackGroup.getFormat(k)
                            // Same index-based fallbacks as checkForSelectedTracks, so unlabelled
                            // formats in one renderer share a language and title.
                            val language = format.language ?: "unknown_language_$i"
                            val title = format.label ?: "unknown_title_$i"
                            // The renderer-type check above means the null branch is never
                            // reached. Each format adds one entry, including duplicates when
                            // several formats share a language.
                            val mediaOption = when (rendererType) {
                                C.TRACK_TYPE_AUDIO -> MediaOption(MediaType.AUDIO, language, title)
                                C.TRACK_TYPE_TEXT -> MediaOption(MediaType.CLOSED_CAPTION, language, title)
                                else -> null
                            }
                            mediaOption?.let { list.add(mediaOption) }
                        }
                    }
                }
            }
        }
    }
}
