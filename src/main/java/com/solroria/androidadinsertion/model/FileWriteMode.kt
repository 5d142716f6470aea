package com.solroria.androidadinsertion.model

/**
 *  stores all posiible file write modes
 *  NONE -> do not write any file
 *  ROLLING_DVR_PLAYLISTS_ONLY -> dvr only
 *  STITCHED_PLAYLISTS_ONLY -> stitched playlists only
 *  ALL -> do all
 */
enum class FileWriteMode {
    /**
     * NONE is the default and leaves both playlist kinds unwritten.
     */
    NONE,
    ROLLING_DVR_PLAYLISTS_ONLY,
    STITCHED_PLAYLISTS_ONLY,
    ALL
}
