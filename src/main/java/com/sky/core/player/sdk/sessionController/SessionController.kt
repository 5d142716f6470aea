/*
 * Declares playback control for a session: play, pause, resume, seeking, track selection, subtitle
 * placement, volume and mute. Cue access comes from CvCueProvider. Only seekToLive has a default
 * body, which relies on seek treating a negative position as the live edge.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvcue.CvCueProvider

interface SessionController : CvCueProvider {

    /**
     * Starts playback.
     */
    fun play()

    /**
     * Pauses playback.
     */
    fun pause()

    /**
     * Resumes playback that was paused before.
     */
    fun resume()

    /**
     * Seeks to a player position
     * @param position the position to seek to (in MS)
     * @param accurate whether the seek should be accurate. Defaults to false.
     * @param callback called with the result of the seek. Defaults to null.
     */
    fun seek(position: Long, accurate: Boolean = false, callback: ((Boolean) -> Unit)? = null)

    /**
     * Seeks to the live edge of the stream.
     */
    fun seekToLive() {
        // Position -1 marks the live edge. The seek is not accurate and no callback is given,
        // because the defaults of seek apply.
        seek(position = -1)
    }

    /**
     * Select a new audio track for playback
     * @param index the index of the audio track to select.
     */
    fun selectAudio(index: Int)

    /**
     * Select a new subtitle track for playback
     * @param index the index of the subtitle track to select.
     */
    fun selectSubtitle(index: Int)

    /**
     * Disables subtitles.
     */
    fun disableSubtitles()

    /**
     * Moves subtitles vertically by a specified percentage.
     * @param percent the percentage to move the subtitles by.
     */
    fun moveSubtitleVertically(percent: Int)

    /**
     * Sets the volume of the player
     * @param volume the volume to set it to
     */
    fun setVolume(volume: Float)

    /**
     * Sets mute on the player
     * @param mute whether to mute the audio or not
     */
    fun mute(mute: Boolean)
}
