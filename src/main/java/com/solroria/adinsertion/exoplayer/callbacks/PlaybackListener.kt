/*
 * Turns ExoPlayer playback events into library status updates for the PlayerCallbackListener.
 * Errors are narrowed to a small PlayerError set. Player states become PlayerStatus values plus a
 * separate buffering flag. Track changes are recorded in CaptionAudioUtils and then split into
 * audio and caption option lists. Playing changes update the owner through updateIsPlaying before
 * they are announced.
 */
package com.solroria.adinsertion.exoplayer.callbacks

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerError
import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.exoplayer.lang.CaptionAudioUtils
import com.solroria.adinsertion.models.MediaType

/**
 * A [Player.Listener] implementation.
 *
 * @param callbackListener The [PlayerCallbackListener] implementation.
 * @param captionAudioUtils The [CaptionAudioUtils] instance.
 * @param updateIsPlaying A lambda to update the playing state.
 */
internal class PlaybackListener(
    private val callbackListener: PlayerCallbackListener,
    private val captionAudioUtils: CaptionAudioUtils,
    private val currentTrackSelections: () -> TrackSelectionArray,
    private val updateIsPlaying: (isPlaying: Boolean) -> Unit
) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        // Map the error type to a PlayerError
        val message = when ((error as? ExoPlaybackException)?.type) {
            // Only source errors are inspected further: an HTTP data source failure becomes
            // NETWORK, and any other source cause becomes UNKNOWN.
            ExoPlaybackException.TYPE_SOURCE -> {
                val cause = error.sourceException

                when (cause) {
                    is HttpDataSource.HttpDataSourceException -> {
                        PlayerError.NETWORK
                    }
                    else -> PlayerError.UNKNOWN
                }
            }

            // Every remaining error type falls through to UNKNOWN, so the listener only ever sees
            // NETWORK, OUT_OF_MEMORY or UNKNOWN from this method.
            else -> if (error.cause is OutOfMemoryError) PlayerError.OUT_OF_MEMORY else PlayerError.UNKNOWN
        }
        callbackListener.statusChange(PlayerStatus.ERRORED(message))
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Records the new selection in captionAudioUtils before the available options are listed.
        captionAudioUtils.checkForSelectedTracks(currentTrackSelections())

        val mediaOptions = captionAudioUtils.availableAudioAndClosedCaptions()
        // A single list is split by type, so options of any other MediaType reach neither
        // callback.
        callbackListener.availableAudioLanguagesChange(mediaOptions.filter { it.type == MediaType.AUDIO })
        // captions
        callbackListener.availableClosedCaptionLanguagesChange(mediaOptions.filter { it.type == MediaType.CLOSED_CAPTION })
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Figure out the player state...
        val state = when (playbackState) {
            Player.STATE_IDLE -> PlayerStatus.IDLE(Player.STATE_IDLE)
            Player.STATE_ENDED -> PlayerStatus.COMPLETE(Player.STATE_ENDED)
            Player.STATE_READY -> PlayerStatus.READY(Player.STATE_READY)
            Player.STATE_BUFFERING -> PlayerStatus.BUFFERING(Player.STATE_BUFFERING)
            else -> PlayerStatus.WAITING
        }

        // Managing the buffering status in the client.
        if (state == PlayerStatus.BUFFERING(Player.STATE_BUFFERING)) {
            callbackListener.bufferingChange(true)
        } else {
            callbackListener.bufferingChange(false)
        }

        // Sent after bufferingChange, so the buffering flag is already current when the new status
        // arrives. For example, moving from buffering to ready sends bufferingChange(false) and
        // then READY.
        callbackListener.statusChange(state)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val state = if (isPlaying) {
            PlayerStatus.PLAYING
        } else {
            PlayerStatus.PAUSED
        }
        // The owner's playing flag is updated before statusChange, so it already holds the new
        // value when listeners receive PLAYING or PAUSED.
        updateIsPlaying(isPlaying)
        callbackListener.statusChange(state)
    }

}
