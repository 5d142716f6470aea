package com.solroria.adinsertion.exoplayer.util.filewriter

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import timber.log.Timber

/**
 * Responsible for writing DVR Playlists to file.
 * @param playlist the contents of the playlist as a String to be written to file.
 * @param context the current executing context of the application to allow the creation of directories
 * (if they don't exist) in the application sandbox.
 * @param playlistType the type of the playlist. May be null, in which case 'NO_PLAYLIST_TYPE' is used in the filename.
 * @param isBeforeRewrite will determine whether or not this playlist will be a 'before rewrite' or 'after rewrite'
 * attempt; this is used for debugging purposes.
 *
 * @see PlaylistType
 */
class RollingDvrPlaylistWriter(private val playlist: String,
                               private val context: Context,
                               private val playlistType: PlaylistType?,
                               private val isBeforeRewrite: Boolean) : FileWriter() {

    companion object {
        /**
         * Shared by every instance. Changing it moves where new files go and which directory
         * cleanRootDirectory deletes.
         */
        var ROOT_DIRECTORY = "RollingDvrPlaylists"
            private set

        /**
         * Deletes all playlists that have flagged as 'Rolling DVR Playlists' for debugging purposes. These
         * are located in the 'Playlists/RollingDvrPlaylists' directory of the application's files directory.
         */
        fun cleanRootDirectory(context: Context){
            try {
                // Removes only RollingDvrPlaylists under Playlists, leaving the stitched playlists
                // in place.
                val currentDirectory = File(context.filesDir, FileWriter.PARENT_DIRECTORY + "/" + ROOT_DIRECTORY)
                var deleted = true
                if (currentDirectory.exists()) {
                    deleted = currentDirectory.deleteRecursively()
                }
                if (!deleted) Timber.w("Unable to delete Playlists directory completely. Partial deletion may have succeeded!")
            } catch (e: NullPointerException) {
                Timber.w(e, "Unable to clean out Playlists directory. Has the context object been altered?")
            }
        }
    }

    /**
     * The thread is created at construction and started by write. Starting it a second time throws
     * IllegalThreadStateException.
     */
    private val backgroundThread = Thread(this)

    /**
     * Begins the FileWriting process.
     */
    override fun write() {
        backgroundThread.start()
    }

    /**
     * Generates the parent directory for this file to be written. This method also creates any necessary parent
     * directory(ies).
     * @return A String representation of the parent directory
     */
    private fun makeRootDir(): String {
        val playlistFileLocation = FileWriter.PARENT_DIRECTORY + "/" + ROOT_DIRECTORY
        val currentFilesDirectory = File(context.filesDir, playlistFileLocation)

        try {
            // If creation fails, the path is still returned, and the later createNewFile throws or
            // returns false, which is logged there.
            if(!currentFilesDirectory.exists() && !currentFilesDirectory.mkdirs()){
                Timber.w("Failure to create directory in RollingDvrPlaylistWriter. May not be able to write files successfully!")
            }
        } catch (e: NullPointerException) {
            Timber.w(e, "Error when attempting to create file in RollingDvrPlaylists directory. Has the context object been altered?")
        } catch (e: IOException) {
            Timber.w(e, "Unable to write file to RollingDvrPlaylists directory!")
        }
        return currentFilesDirectory.absolutePath
    }

    private fun generateFilename() : String {
        val fileBuilder = StringBuilder()
        fileBuilder.append("Playlist_")
            .append(playlistType?.name ?: "NO_PLAYLIST_TYPE").append("_")

        if(isBeforeRewrite) {
            fileBuilder.append("BEFORE_REWRITE_")
        } else {
            fileBuilder.append("AFTER_REWRITE_")
        }

        return fileBuilder.toString()
    }

    /**
     * Writes the playlist to the RollingDvrPlaylists directory, picking the first unused filename.
     */
    override fun run() {
        try {
            val fileLocation: String = makeRootDir()
            // The first candidate uses counter 1. Each existing file pushes it up by one until a
            // name is free.
            var fileName: String = generateFilename() + "_" + counter + ".txt"
            var file: File = File(fileLocation, fileName)

            while (file.exists()) {
                incrementCounter()
                fileName = generateFilename() + "_" + counter + ".txt"
                file = File(fileLocation, fileName)
            }

            // It returns false if the name was taken after the exists check. The playlist is then
            // dropped rather than retried.
            if(!file.createNewFile()){
                Timber.w("Unable to create file: %s!!", fileName)
                return
            }

            val out = FileOutputStream(file)

            // The bytes are written as UTF-8. use closes the stream whether or not the write
            // succeeds.
            out.use { it.write(playlist.toByteArray()) }

        } catch (e: IOException) {
            Timber.e(e, "Fatal exception when attempting to write file to storage!!")
        }
    }
}
