/*
 * Requests audio focus for video playback and returns a handle that can give it up, request it
 * again or drop it. create asks for permanent focus at once and wires a listener that routes gain
 * events to an optional callback and loss events to a required one. AudioFocus keeps only the
 * request, so abandon and request reuse it. abandonAndDestroy must come last, since both become
 * no-ops afterwards.
 */
package com.cylara.video

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.cylara.injection.AppModule

/**
 * Utility to manage audio focus requests/abandons for video player
 *
 * Remarks:
 * -----------------------------------
 * 1) Only field of instances of this AudioFocus class is a nullable AudioFocusRequestCompat. By making it nullable,
 * abandonAndDestroy can drop the request and with it the reference to the AudioFocusChangeListener.
 * 2) AudioFocusRequestCompat is used to request for the audio attributes hence do not directly call
 * abandon or re-request from the AudioManager directly.
 *
 */
object VideoPlayerAudioFocusFactory {
    fun create(
        onAudioFocusLoss: () -> Unit,
        onAudioFocusGained: (() -> Unit)? = null,
    ): AudioFocus {
        val audioManager = AppModule.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioAttributes = AudioAttributesCompat.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        // Loss-can-duck and any other change codes match no branch and are ignored, so ducking
        // never triggers onAudioFocusLoss.
        val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                    onAudioFocusGained?.invoke()
                }

                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Focus is lost
                    onAudioFocusLoss.invoke()
                }
            }
        }

        // Create the AudioFocusRequest.
        val audioFocusRequest = AudioFocusRequestCompat
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(audioFocusListener)
            .build()

        // Request AUDIOFOCUS_GAIN.
        AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest)

        return AudioFocus(audioFocusRequest)
    }

    class AudioFocus(private var audioFocusRequest: AudioFocusRequestCompat? = null) {
        fun abandon() {
            audioFocusRequest?.let {
                AudioManagerCompat.abandonAudioFocusRequest(
                    audioManager,
                    it,
                )
            }
        }

        fun request() {
            audioFocusRequest?.let {
                AudioManagerCompat.requestAudioFocus(audioManager, it)
            }
        }

        /**
         * Abandons first, while the request is still set, then clears it so the listener and its
         * callbacks are no longer referenced; later calls do nothing.
         */
        fun abandonAndDestroy() {
            abandon()
            audioFocusRequest = null
        }

        /**
         * Looked up from the application context on every access rather than stored, so the handle
         * holds only the request.
         */
        private val audioManager: AudioManager
            get() = AppModule.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
}
