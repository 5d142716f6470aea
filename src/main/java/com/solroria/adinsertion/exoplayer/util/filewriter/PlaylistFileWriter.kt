package com.solroria.adinsertion.exoplayer.util.filewriter

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import timber.log.Timber

/**
 * Writes a playlist to file in the 'Playlists/StitchedPlaylists' directory of the application's files directory.
 * @param playlist the playlist contents as a String.
 * @param context the context of the application in which this will run to make 'Playlists' directory in internal
 * storage.
 * @param isBeforeStitching Whether this playlist was taken before stitching or not.
 */
class PlaylistFileWriter(private val playlist: String,
                         private val context: Context,
                         private val isBeforeStitching: Boolean) : FileWriter() {

    /**
     * Each writer owns one thread, so write can be called only once. A second start throws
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
            // mkdirs also creates the Playlists parent. If it fails, the path is still returned
            // and the later createNewFile reports the failure.
            if(!currentFilesDirectory.exists() && !currentFilesDirectory.mkdirs()){
                Timber.w("Failure to create directory in PlaylistFileWriter. May not be able to write files successfully!")
            }
        } catch (e: NullPointerException) {
            Timber.w(e, "Error when attempting to create file in Playlists directory. Has the context object been altered?")
        }
        return currentFilesDirectory.absolutePath
    }

    /**
     * Builds the filename prefix; the counter and extension are appended by the caller.
     */
    private fun generateFilename() : String {
        val fileBuilder = StringBuilder()
        // This gives a double underscore after "Playlist", and the caller adds another, so names
        // look like Playlist__AFTER_STITCHING__1.txt.
        fileBuilder.append("Playlist_").append("_")

        if(isBeforeStitching) {
            fileBuilder.append("BEFORE_STITCHING_")
        } else {
            fileBuilder.append("AFTER_STITCHING_")
        }

        return fileBuilder.toString()
    }

    /**
     * Writes the playlist to the StitchedPlaylists directory, picking the first unused filename.
     */
    override fun run() {
        try {
            val fileLocation: String = makeRootDir()
            // The counter starts at 1, so the first candidate is ..._1.txt.
            var fileName: String = generateFilename() + "_" + counter + ".txt"
            var file: File = File(fileLocation, fileName)

            // Probing and creation are separate steps, so another writer on its own thread may
            // take the same name in between. In that case createNewFile returns false and nothing
            // is written.
            while (file.exists()) {
                // The counter lives on this instance and keeps its raised value, so it is the
                // suffix of the file created.
                incrementCounter()
                fileName = generateFilename() + "_" + counter + ".txt"
                file = File(fileLocation, fileName)
            }

            if(!file.createNewFile()){
                Timber.w("Unable to create file: %s!!", fileName)
                return
            }

            val out = FileOutputStream(file)

            // The playlist is encoded with Kotlin's default charset, UTF-8. use closes the stream
            // even if the write throws.
            out.use { it.write(playlist.toByteArray()) }


        } catch (e: IOException) {
            Timber.e(e, "Fatal exception when attempting to write file to storage!!")
        }
    }

    companion object {
        private var ROOT_DIRECTORY = "StitchedPlaylists"
        /**
         * Removes only StitchedPlaylists. The FileWriter version removes the whole Playlists tree,
         * including this folder.
         */
        fun cleanParentDirectory(context: Context) {
            try {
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
}
