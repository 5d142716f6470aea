/*
 * Tracks the last EXT-X-MAP line seen for each playlist type, with separate audio and video
 * memories, and reports when a newly received playlist carries a different one.
 * mapTagUriHasChanged both compares and updates the stored line, so every call can change state,
 * and getMapTagUri reads back what was stored. Playlist types other than audio and video,
 * including null, share the video memory.
 */
package com.solroria.adinsertion.components.rollingdvr

import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType
import timber.log.Timber

class DefaultMapTagUriChangeDetector : MapTagUriChangeDetector {
    private var lastAudioMapTagUri = ""
    private var lastVideMapTagUri = ""

    override fun mapTagUriHasChanged(playlist: String, playlistType: PlaylistType?): Boolean {
        // Only the first line containing the map tag is checked, because every branch returns, and
        // the whole line (not just its URI) is compared and stored.
        playlist.split("\n").forEach { line ->
            if (line.contains("EXT-X-MAP:URI")) {
                when (playlistType) {
                    PlaylistType.AUDIO -> return hasAudioMapTagUriChanged(lineUri = line)
                    PlaylistType.VIDEO -> return hasVideoMapTagUriChanged(lineUri = line)
                    else -> {
                        Timber.w(
                            "Unable to handle playlistType %s... defaulting to last tracked video map tag uri!",
                            playlistType
                        )
                        return hasVideoMapTagUriChanged(lineUri = line)
                    }
                }
            }
        }

        // A playlist with no map tag leaves the stored lines untouched.
        return false
    }

    private fun hasVideoMapTagUriChanged(lineUri: String): Boolean {
        return if (lastVideMapTagUri == lineUri)
            false
        else {
            lastVideMapTagUri = lineUri
            true
        }
    }

    private fun hasAudioMapTagUriChanged(lineUri: String): Boolean {
        return if (lastAudioMapTagUri == lineUri)
            false
        else{
            lastAudioMapTagUri = lineUri
            true
        }
    }

    override fun getMapTagUri(playlistType: PlaylistType?): String =
        when (playlistType) {
            PlaylistType.VIDEO -> lastVideMapTagUri
            PlaylistType.AUDIO -> lastAudioMapTagUri
            else -> {
                Timber.w("Unable to handle playlistType: %s... returning last tracked video map tag uri!", playlistType)
                lastVideMapTagUri
            }
        }
}
