/*
 * Chooses which playlist files, if any, are written to disk: none, rolling DVR only, stitched
 * only, or all.
 */
package com.solroria.main.model

enum class FileWriteMode {
    /**
     * Never write any files to disk
     */
    NONE,

    /**
     * Write Rolling DVR playlists as they are received
     */
    ROLLING_DVR_PLAYLISTS_ONLY,

    /**
     * Write stitched playlists
     */
    STITCHED_PLAYLISTS_ONLY,

    /**
     * Write all files to disk
     */
    ALL
}
