/*
 * Declares the commands a caller issues to the player: transport, volume and scaling, live-edge
 * seeking, track selection, and starting an ad workflow. getCurrentTimelineInfo may return null.
 */
package com.solroria.adinsertion

import androidx.annotation.MainThread

import com.solroria.adinsertion.models.MediaOption
import com.solroria.common.time.CurrentTimelineInfo
import com.solroria.common.time.ReTime
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode

interface PlayerDelegate {
    fun getCurrentTimelineInfo(): CurrentTimelineInfo?
    fun isPlaying(): Boolean

    /**
     * Accepts any AdWorkflow subtype: VodAdWorkflow, LivePrerollWorkflow or LiveMidrollWorkflow.
     */
    fun startAdWorkflow(adWorkflow: AdWorkflow)
    fun play()
    fun pause()
    @MainThread
    fun releasePlayer()
    fun seek(position: ReTime)
    fun setPlaylistType(playlistType: MediaPlaylistType)
    fun mute(on: Boolean)
    fun setVolume(volume: Float)
    fun setVideoResizeMode(videoResizeMode: VideoResizeMode)
    fun setVideoScalingMode(videoScalingMode: VideoScalingMode)

    // Live playback
    fun seekToLive()

    fun playWithSeekToLive()

    //*****
    //  User Interaction actions
    //*****
    fun setAudioLanguage(selectedMedia: MediaOption)
    fun setCCLanguage(selectedMedia: MediaOption?)
}
