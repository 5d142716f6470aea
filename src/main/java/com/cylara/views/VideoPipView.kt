package com.cylara.views

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import androidx.media.AudioFocusRequestCompat
import com.cylara.model.structures.NBCVideoInfo

/**
 * A PipView that plays one video at a time. It keeps the current video and the audio focus request,
 * and turns the loss of audio focus into onAudioFocusLoss. The system PiP play and pause buttons
 * arrive as systemPipResume and systemPipPause.
 */
abstract class VideoPipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PipView(context, attrs, defStyleAttr) {

    /**
     * Posted on the event bus when playback starts or resumes. isVod is false for the live player.
     */
    class PlayEvent(val isVod: Boolean = true)

    /**
     * Posted on the event bus when playback pauses. isVod is false for the live player.
     */
    class PauseEvent(val isVod: Boolean = true)

    var videoInfo: NBCVideoInfo? = null
        protected set

    protected var audioFocusRequest: AudioFocusRequestCompat? = null

    /**
     * Only a loss of focus (permanent or transient) pauses the video; a gain does not restart it.
     */
    protected val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> onAudioFocusLoss()
        }
    }

    abstract fun onAudioFocusLoss()

    abstract fun systemPipResume()

    abstract fun systemPipPause()
}
