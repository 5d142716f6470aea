/*
 * Forwards each playback call to a wrapped session controller until shutdown, after which every
 * call does nothing. Each method reaches the wrapped controller through get(), which logs a
 * warning once the reference has been cleared. Calls that return nothing give Unit after shutdown,
 * and registerCue gives false.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCue

internal class SingleUseSessionController(sessionController: SessionControllerInternal) : SessionControllerInternal {

    // Cleared on shutdown; every later call is logged and ignored
    private var ref: SessionControllerInternal? = sessionController

    private fun get(): SessionControllerInternal? {
        if (ref == null) {
            val ex = IllegalStateException("SessionController has been shutdown and method is now noop")
            CvLog.w("SessionController", ex)
        }

        return ref
    }

    override fun disableSubtitles() = get()?.disableSubtitles() ?: Unit

    override fun moveSubtitleVertically(position: Int) = get()?.moveSubtitleVertically(position) ?: Unit

    override fun mute(muted: Boolean) = get()?.mute(muted) ?: Unit

    override fun pause() = get()?.pause() ?: Unit

    override fun play() = get()?.play() ?: Unit

    override fun registerCue(cvCue: CvCue): Boolean = get()?.registerCue(cvCue) ?: false

    override fun resume() = get()?.resume() ?: Unit

    override fun seek(position: Long, accurate: Boolean, callback: ((Boolean) -> Unit)?) = get()?.seek(position, accurate, callback) ?: Unit

    override fun seekToLive() = get()?.seekToLive() ?: Unit

    override fun selectAudio(index: Int) = get()?.selectAudio(index) ?: Unit

    override fun selectSubtitle(index: Int) = get()?.selectSubtitle(index) ?: Unit

    override fun setVolume(volume: Float) = get()?.setVolume(volume) ?: Unit

    /**
     * The wrapped controller is shut down before the reference is dropped. A second shutdown
     * therefore only logs the warning and leaves ref null.
     */
    override fun shutdown() {
        get()?.shutdown()
        ref = null
    }

    override fun stop() = get()?.stop() ?: Unit
}
