package com.solroria.adinsertion.exoplayer.util.filewriter

import android.content.Context

import java.io.File

import timber.log.Timber

/**
 * Abstract class for FileWriter subclasses aimed at writing a playlist to storage. No file permissions or services
 * are needed for usage of the subclasses, as the application's sandbox has access to the Playlists directory.
 */
abstract class FileWriter : Runnable {

    /**
     * Starts at 1 and is only ever raised by the writers while they look for a free filename, so
     * it is the numeric suffix of the file that gets written.
     */
    var counter: Int = 1
        private set

    /**
     * Convenience function for incrementing counter value
     */
    fun incrementCounter() {
        counter++
    }

    /**
     * Convenience function for decrementing counter value
     */
    fun decrementCounter() {
        counter--
    }

    /**
     * Begins file writing process.
     */
    abstract fun write()

    companion object {
        var PARENT_DIRECTORY = "Playlists"
            private set

        /**
         * This method deletes the 'Playlists' directory in internal storage.
         */
        fun cleanParentDirectory(context: Context) {
            try {
                val currentDirectory = File(context.filesDir, PARENT_DIRECTORY)
                var deleted = true
                // A directory that is missing counts as deleted, so no warning is logged.
                if (currentDirectory.exists()) {
                    // deleteRecursively can remove some files and then stop. A false result
                    // therefore means partial deletion.
                    deleted = currentDirectory.deleteRecursively()
                }
                if (!deleted) Timber.w("Unable to delete Playlists directory completely. Partial deletion may have succeeded!")
            } catch (e: NullPointerException) {
                Timber.w(e, "Unable to clean out Playlists directory. Has the context object been altered?")
            }
        }
    }
}
