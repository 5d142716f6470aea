package com.solroria.adinsertion.exoplayer.util.filewriter

/**
 * The kind of playlist, used when naming playlist debug files.
 */
enum class PlaylistType {
    /**
     * RollingDvrPlaylistWriter puts name into filenames, so renaming a constant changes the files
     * it produces.
     */
    AUDIO, VIDEO, STITCHED;
}
