package com.solroria.adinsertion.components.rollingdvr

import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType
import com.solroria.androidadinsertion.model.leap.FragSchema

/**
 * Detects bitrate changes between the playlists RollingDVR receives, using the last line of content of each
 * playlist and the bitrate values a fragSchema extracts from it.
 * */

interface BitrateChangeDetector {
    /**
     * Getter for the cached bitrate extracted from the last recorded playlist, based on the type passed
     * @return a List<String> for the last cached bitrate for the specific playlist type, or null if there is none.
     * */
    fun getBitrate(playlistType: PlaylistType?): List<String>?

    /**
     * Responsible for determining whether or not a change in bitrate has occurred by making use of an fragSchema.
     * Upon first execution, the method will record the original bitrate. Each subsequent execution will compare
     * the latest bitrate to the last cached bitrate for the given playlist type. If the value differs, true will be
     * returned. Otherwise, it'll will return false. This means the last recorded value will also change upon the method
     * return true. This way, the next usage of the method will only compare the next bitrate value that is filtered by
     * the method.
     *
     * @return true if there's a difference between the last bitrate recorded and the latest.
     * @return false if there's no difference between the last bitrate recorded and the latest.
     * */
    fun bitrateHasChanged(playlist: String, playlistType: PlaylistType?, fragSchema: FragSchema): Boolean
}
