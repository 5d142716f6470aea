package com.solroria.adinsertion.components.rollingdvr

import android.content.Context
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType
import com.solroria.adinsertion.exoplayer.util.filewriter.RollingDvrPlaylistWriter
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.androidadinsertion.model.FileWriteMode
import com.solroria.androidadinsertion.model.leap.FragSchema
import timber.log.Timber

/** This FragmentUrlRewriter calls upon FragmentRewriter(lineToRewrite, regex, indices) when receivePlaylist gets
 *  called which passes in a new playlist. The given playlist is divided into new playlist and updated
 *  playlist by comparing last segment index and index of updated segment. When the updated segment is found in the
 *  given playlist, starting from right below that line, the method will append the given playlist to the history
 *  playlist.
 *
 *  The given playlist will be checked for any bitrate and mapTagUri changes.
 *  When bitrate changes has detected, the FragmentRewriter will be initialized with the last segment line of the given
 *  playlist which then used to rewrite all segments in the playlist for that bitrate.
 *  */

class DefaultFragmentUrlRewriter(
    private val bitrateChangeDetector: BitrateChangeDetector,
    private val mapTagUriChangeDetector: DefaultMapTagUriChangeDetector,
    private val store: PlayerStateStore
): FragmentUrlRewriter {

    private lateinit var lastVideoSegmentIndex: String
    private lateinit var lastAudioSegmentIndex: String
    /**
     * Both values are read once at construction, so later changes to the store resource's flushing
     * switch are not seen; the flusher is handed each merged history with the current flush rate.
     */
    private val isDvrFlushing = store.once.resource?.dvrAdFlushing ?: false
    private var rollingDvrFlusher: RollingDvrFlusher? =
        if (store.once.resource == null) null
        else RollingDvrFlusher(getPlaylistHistory(null), store.once.resource.dvrAdFlushRate)

    /**
     * Runs after the property initialisers above, so the writer directory is cleaned before any
     * playlist is written.
     */
    init {
        // Start from a clean directory when rolling DVR playlists get written
        val fileWriteMode = store.once.resource.fileWriteMode
        if (fileWriteMode == FileWriteMode.ALL || fileWriteMode == FileWriteMode.ROLLING_DVR_PLAYLISTS_ONLY) {
            val context: Context? = store.once.context
            if (context != null) {
                Timber.i("Parent directory was cleaned!")
                RollingDvrPlaylistWriter.cleanRootDirectory(context)
            }
        }
    }

    private lateinit var currentFragSchema: FragSchema
    private lateinit var fragmentRewriter: FragmentRewriter

    private var lastVideoPlaylist: String? = null
    private var lastAudioPlaylist: String? = null

    override fun getPlaylistHistory(playlistType: PlaylistType?) : String? {
        when {
            playlistType == PlaylistType.AUDIO -> {
                Timber.i("Getting audio playlist")
                return lastAudioPlaylist
            }

            playlistType == PlaylistType.VIDEO -> {
                Timber.i("Getting Video playlist")
                return lastVideoPlaylist
            }

            else -> {
                Timber.w("PlaylistType is null, returning the default VIDEO playlist")
                return lastVideoPlaylist
            }

        }
    }

    /**
     * Assumes at least one line does not start with "#" and that it holds digits followed by any
     * character; otherwise first() or last() throws. The last such run wins: "seg_12_345.ts" gives
     * "345." and then "345".
     */
    private fun parseLastSegmentIndex(manifestToParse: String) : String{
        val manifestToParseInRev = manifestToParse.split("\n").reversed()

        val lastSegmentLine = manifestToParseInRev.first {!it.startsWith("#")}
        val segmentIndexRegex = "(\\d+).".toRegex()
        val lastSegmentIndexForCurrentPlaylist = segmentIndexRegex
            .findAll(lastSegmentLine).last().value

        val result = lastSegmentIndexForCurrentPlaylist.replace(".", "")
        Timber.i("Parsing last segment index returns: %s", result)

        return result

    }


    /**
     * A MAP tag line is replaced whole by the stored URI line; when only the bitrate changed,
     * every line, tags included, goes through fragmentRewriter. If neither flag is set, the
     * history comes back unchanged on the first line.
     */
    private fun updateManifest(flushedManifestHistory: String, playlistType: PlaylistType?,
                               shouldUpdateBitrate: Boolean, shouldUpdateMapTagUri: Boolean): String{
        val flushedManifestHistoryInArray = flushedManifestHistory.split("\n")
        val result = StringBuilder()

        for (line in flushedManifestHistoryInArray) {
            if(shouldUpdateBitrate){
                when{
                    shouldUpdateMapTagUri && line.contains("EXT-X-MAP:URI") ->
                        result.append("${mapTagUriChangeDetector.getMapTagUri(playlistType)}\n")
                    else -> result.append("${fragmentRewriter.rewrite(line)}\n")
                }

            } else if (shouldUpdateMapTagUri) {
                when{
                    line.contains("EXT-X-MAP:URI") ->
                        result.append("${mapTagUriChangeDetector.getMapTagUri(playlistType)}\n")
                    else -> result.append("$line\n")
                }
            } else {
                Timber.w("Manifest NOT updated. shouldUpdateBitrate and shouldUpdateMapTagUri are false. Nothing to change!")
                return flushedManifestHistory
            }
        }
        return result.toString()
    }

    private fun segmentIndexOf(line: String): String? =
        "(\\d+).".toRegex().findAll(line).lastOrNull()?.value?.replace(".", "")

    private fun initializeFragmentRewriter(line: String) {
        val fragSchema = findFragSchema(line)
        fragmentRewriter = FragmentRewriter(line, fragSchema.fingerprint, fragSchema.indices)
    }

    /**
     * Falls back to the first schema when none matches, so an empty schema list makes this throw.
     */
    private fun findFragSchema(line: String): FragSchema {
        val fragSchemas = store.once.resource.fragSchemas

        for (i in fragSchemas.indices) {
            if (FragmentRewriter.regexMatches(line, fragSchemas[i].fingerprint))
                return fragSchemas[i]
        }

        // Continue using first fragSchema even though it's not compatible, logging an error
        Timber.e("No valid fragSchemas work for line: %s. Using first fragSchema in default list! Rewriting and bitrate changes could be inaccurate!", line)
        return fragSchemas[0]
    }

    /**
     * Unlike parseLastSegmentIndex, blank lines are skipped here and an exception is thrown when
     * no segment line exists.
     */
    private fun findLastLine(playlist: String) : String {
        return playlist.split("\n").reversed().find {
            it.isNotBlank() && !it.startsWith("#")
        } ?: throw RollingDVRException("No valid segments found in playlist!")
    }

    private fun updatePlaylistHistory(playlist: String, playlistType: PlaylistType?){
        when {
            playlistType == PlaylistType.AUDIO -> lastAudioPlaylist = playlist
            playlistType == PlaylistType.VIDEO -> lastVideoPlaylist = playlist
            else -> {
                Timber.w("playlistType is null, saving current playlist as a VIDEO playlist!")
                lastVideoPlaylist = playlist
            }
        }
    }

    private fun writePlaylist(playlistToWrite: String, playlistType: PlaylistType?, isBeforeRewrite: Boolean) {

        val fileWriteMode = store.once.resource.fileWriteMode
        if (fileWriteMode == FileWriteMode.ALL || fileWriteMode == FileWriteMode.ROLLING_DVR_PLAYLISTS_ONLY) {
                val context: Context? = store.once.context
                if (context != null) {
                    RollingDvrPlaylistWriter(playlistToWrite, context, playlistType, isBeforeRewrite).write()
                }
                else Timber.w("Unable to write playlist to storage. Context object is null!!")
            }

    }

    private fun setLastSegmentIndex(playlist: String, playlistType: PlaylistType?) {

        if(playlistType == null) {
            Timber.w("Playlist type is null, segment index will be applied to Video only.")
            lastVideoSegmentIndex = parseLastSegmentIndex(playlist)
        } else {
            when(playlistType) {
                PlaylistType.VIDEO -> lastVideoSegmentIndex = parseLastSegmentIndex(playlist)
                PlaylistType.AUDIO -> lastAudioSegmentIndex = parseLastSegmentIndex(playlist)
                else -> Timber.e("Unable to set last segment index for playlist type %s. Errors may occur while rewriting playlists!", playlistType)
            }
        }

    }

    /**
     * Throws if the index for this type was never set, for example an AUDIO playlist arriving
     * after only VIDEO ones; receivePlaylist avoids this by setting it whenever history is first
     * stored.
     */
    private fun getLastSegmentIndex(playlistType: PlaylistType?): String {

        when {
            playlistType == PlaylistType.AUDIO -> return lastAudioSegmentIndex
            playlistType == PlaylistType.VIDEO -> return lastVideoSegmentIndex
            else -> Timber.w("Unable to make sense of playlistType %s. Defaulting to Video playlist. Rewriting could be compromised.", playlistType)
        }

        return lastVideoSegmentIndex

    }

    /**
     * Synchronized because the history, the segment indices and fragmentRewriter are shared state
     * updated across several steps.
     */
    @Synchronized
    override fun receivePlaylist(playlist: String, playlistType: PlaylistType?) {
        // Trailing newlines are removed so the "\n" joins below do not leave empty lines in the
        // history.
        val trimmedPlaylist = playlist.trimEnd('\n')
        val playlistHistory: String? = getPlaylistHistory(playlistType)
        val updatedPlaylist: String
        val lastLine = findLastLine(trimmedPlaylist)
        var shouldAppendHistory = false
        // The schema is chosen before the history check, so an invalid playlist throws from
        // findLastLine even on the first call.
        currentFragSchema = findFragSchema(lastLine)

        // If there is no playlist history yet, the playlist is stored as it is
        if (playlistHistory == null) {
            // The first playlist is stored without going through the bitrate detector or the MAP
            // URI detector.
            writePlaylist(trimmedPlaylist, playlistType, true)

            updatePlaylistHistory(trimmedPlaylist, playlistType)
            setLastSegmentIndex(trimmedPlaylist, playlistType)
            return

        } else {
            writePlaylist(playlistHistory, playlistType, true)

            var formattedNewPlaylist: String? = "$playlistHistory\n"
            val updatedPlaylistInArray = trimmedPlaylist.split("\n")

            // Lines after the first segment line whose parsed index equals the last stored index
            // are appended. Tag lines are not compared.
            for (line in updatedPlaylistInArray) {

                if(shouldAppendHistory) {
                    formattedNewPlaylist += "$line\n"
                }

                val segmentIndex = getLastSegmentIndex(playlistType)

                if(!shouldAppendHistory && !line.startsWith("#") && segmentIndexOf(line) == segmentIndex) {
                    shouldAppendHistory = true
                }
            }
            if (!shouldAppendHistory) {
                Timber.w("Last segment index not found in received playlist, no segments appended.")
            }

            // The untrimmed playlist is passed to the detectors, and the merged history is
            // rewritten as a whole, including lines that were already rewritten.
            val bitrateHasChanged = bitrateChangeDetector.bitrateHasChanged(playlist, playlistType, currentFragSchema)
            val mapTagUriHasChanged = mapTagUriChangeDetector.mapTagUriHasChanged(playlist, playlistType)

            if (bitrateHasChanged || mapTagUriHasChanged) {
                // fragmentRewriter is recreated from the last segment line on every bitrate change
                if(bitrateHasChanged) {
                    // Rebuilt only when the bitrate changes; updateManifest relies on this for any
                    // call with shouldUpdateBitrate set, since the lateinit would otherwise be
                    // unset on its first use.
                    initializeFragmentRewriter(lastLine)
                }
                formattedNewPlaylist = formattedNewPlaylist?.let {
                    updateManifest(it, playlistType, bitrateHasChanged, mapTagUriHasChanged)
                }

            }

            val mergedPlaylist = formattedNewPlaylist?.trimEnd('\n') ?: return
            // With DVR flushing on, the flusher cuts the merged history down to its window; while
            // it cannot flush yet (null), the whole merged history is kept.
            rollingDvrFlusher?.update(mergedPlaylist, store.once.resource.dvrAdFlushRate)
            updatedPlaylist = (if (isDvrFlushing) rollingDvrFlusher?.flush() else null) ?: mergedPlaylist
        }

        // The merged (and flushed) playlist becomes the new history, and its last segment sets the
        // next append starting point.
        writePlaylist(updatedPlaylist, playlistType, false)
        updatePlaylistHistory(updatedPlaylist, playlistType)
        setLastSegmentIndex(updatedPlaylist, playlistType)


    }

}
