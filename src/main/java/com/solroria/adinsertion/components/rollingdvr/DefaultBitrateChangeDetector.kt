/*
 * Tracks the bitrate values taken from the last segment line of each received playlist, keeping
 * video and audio apart. bitrateHasChanged sends each call by playlist type to a per-type check,
 * and a null type is handled as video. The first call for a type fills its cache and counts as a
 * change. Each later call re-extracts the values and replaces the cache only when they differ.
 * getBitrate reads the same cache, and the companion's extractBitrate does the parsing.
 */
package com.solroria.adinsertion.components.rollingdvr

import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType
import com.solroria.androidadinsertion.model.leap.FragSchema
import timber.log.Timber
import java.util.regex.Pattern

class DefaultBitrateChangeDetector: BitrateChangeDetector {

    /** For comparing Video bitrate values */
    private var lastVideoBitrate: List<String>? = null
    /**
     * Only its nullness is ever read: it marks whether the video cache has been filled yet.
     */
    private var lastVideoPlaylist: String? = null

    /** For comparing Audio bitrate values */
    private var lastAudioBitrate: List<String>? = null
    private var lastAudioPlaylist: String? = null


    /**
     * Compares as sets, so order and duplicates are ignored: ["800","1200"] equals
     * ["1200","800","800"]. Two nulls are equal, and null against a list is a change.
     */
    private fun listEqualsIgnoreOrder(list1: List<String>?, list2: List<String>?): Boolean {
        return list1?.toHashSet() == list2?.toHashSet()
    }

    private fun hasVideoBitrateChanged(playlist: String, fragSchema: FragSchema): Boolean {
        if (lastVideoPlaylist == null) {
            lastVideoPlaylist = playlist
            lastVideoBitrate = extractBitrate(playlist, fragSchema)
            // The first playlist reports true even when extraction returned null.
            return true
        }
        val currentBitrate = extractBitrate(playlist, fragSchema)
        // A null extraction after a cached list counts as a change and caches null.
        if (!listEqualsIgnoreOrder(currentBitrate, lastVideoBitrate)) {
            lastVideoPlaylist = playlist
            lastVideoBitrate = currentBitrate
            return true
        }
        return false
    }

    private fun hasAudioBitrateChanged(playlist: String, fragSchema: FragSchema): Boolean {
        if (lastAudioPlaylist == null) {
            lastAudioPlaylist = playlist
            lastAudioBitrate = extractBitrate(playlist, fragSchema)
            return true
        }
        val currentBitrate = extractBitrate(playlist, fragSchema)
        if (!listEqualsIgnoreOrder(currentBitrate, lastAudioBitrate)) {
            lastAudioPlaylist = playlist
            lastAudioBitrate = currentBitrate
            return true
        }
        return false
    }

    override fun bitrateHasChanged(
        playlist: String,
        playlistType: PlaylistType?,
        fragSchema: FragSchema
    ): Boolean {
        // An empty playlist leaves both caches untouched.
        if (playlist.isEmpty()) {
            Timber.w("Playlist is empty. Unable to check for any bitrate changes. ")
            return false
        }

        when (playlistType) {
            PlaylistType.VIDEO -> return hasVideoBitrateChanged(playlist, fragSchema)
            PlaylistType.AUDIO -> return hasAudioBitrateChanged(playlist, fragSchema)
            null -> {
            Timber.w("PlaylistType is null. Checking against video bitrate now!")
            return hasVideoBitrateChanged(playlist, fragSchema)
            }
            else -> {
            // Other playlist types neither read nor update any cache.
            Timber.w("Unable to determine playlist for %s. Cannot check against changes", playlistType)
            return false
            }
        }
    }

    override fun getBitrate(playlistType: PlaylistType?): List<String>? {
        when (playlistType) {
            PlaylistType.VIDEO -> {
                return lastVideoBitrate
            }
            PlaylistType.AUDIO -> {
                return lastAudioBitrate
            }
            null -> {
                Timber.w("Playlist is null. Returning video bitrate!")
                return lastVideoBitrate
            }
            else -> {
                Timber.w("Unable to determine playlistType: %s. Cannot retrieve any bitrate!", playlistType)
            }
        }
        return null;
    }

    companion object {
        /**
         * Analyzes the last line of content from the passed argument and uses fragSchema object information to
         * extract a List<String> which corresponds to a list containing bitrate values.
         * @param playlist to use for extraction.
         * @return List<String> value.
         * @return null if no lines of content exist in playlist or the fragSchema doesn't apply to the line.
         * */
        fun extractBitrate(playlist: String, fragSchema: FragSchema): List<String>? {
            val playlistArray = playlist.split("\n")

            // Looks only at non-empty, non-comment lines, starting from the end
            for (lineToAnalyze in playlistArray.asReversed()) {
                if (lineToAnalyze.isBlank() || lineToAnalyze.startsWith("#")) continue

                // The fingerprint is compiled on every call, and matches() needs the whole line to
                // fit the pattern.
                val pattern = Pattern.compile(fragSchema.fingerprint)
                val matcher = pattern.matcher(lineToAnalyze)

                if (matcher.matches()) {
                    // Without indices, the previous line of content is tried instead
                    val indices = fragSchema.indices ?: continue
                    val bitrate = ArrayList<String>()
                    // Indices are zero-based over the capture groups, which skips group 0, the
                    // whole match. For example, indices [0, 2] return groups 1 and 3.
                    indices.forEach { index ->
                        bitrate.add(matcher.group(index + 1))
                    }
                    return bitrate
                }

                // A content line that does not match ends the search at once. Only a matching line
                // without indices moves on to an earlier line.
                Timber.w("Unable to extract bitrate as no known frag schema applies to line: %s", lineToAnalyze)
                return null
            }

            Timber.w("Unable to extract bitrate as playlist doesn't have any valid lines containing content!")
            return null
        }
    }

}
