/*
 * Defines the playback contract: loading a source URL, transport controls, seeking including to
 * the live edge, track and display settings, ad cue preparation, debug actions and the QoS panel
 * toggle. Its companion holds shared string tags and a seek constant.
 */
package com.solroria.main.player

import com.solroria.adinsertion.models.MediaOption
import com.solroria.common.time.ReTime
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode
import com.solroria.main.ads.models.ResolvedAdCue

interface RePlayer {
    fun onVideoSourceToLoad(url: String)

    fun play()

    fun pause()

    fun close()

    fun mute(on: Boolean)

    fun setVolume(volume: Float)

    fun seek(timeMs: ReTime)

    fun seekToLive()

    fun setCCLanguage(selectedMedia: MediaOption?)

    fun setAudioLanguage(selectedMedia: MediaOption)

    fun loadPendingNotification(text: String)

    fun removePendingNotification()

    fun setVideoResizeMode(videoResizeMode: VideoResizeMode)

    fun setVideoScalingMode(videoScalingMode: VideoScalingMode)

    fun prepareAdCues(adCues: List<ResolvedAdCue>)

    fun performDebugAction(action: DebugAction)

    fun getActivePlayerState(): Boolean

    fun toggleQosPanel(show: Boolean)

    companion object {
        // Shared string tags; being const, they are inlined at each use site.
        const val VOD = "vod"
        const val LIVE = "live"
        const val CLIP = "clip"
        const val FER = "fer"

        // Declared as Int, not ReTime, so it cannot be passed to seek directly.
        const val SEEK_TO_DEFAULT_POS_TIME_REQUESTED = -6666
    }
}
