/*
 * Changing the audio track makes the player buffer while the new track loads. That buffering is
 * not the viewer's network failing, so the Conviva addon does not report it: the workaround marks
 * the change from the moment the player is about to set the track until playback goes on.
 * Written from its users (ConvivaInjector binds it, ConvivaAddon asks it).
 */
package com.sky.core.player.sdk.addon.conviva

class AudioTrackChangeInducedBufferingWorkaround {
    private var audioTrackChanging = false

    /** The player is about to set another audio track. */
    fun audioTrackChangeStarted() {
        audioTrackChanging = true
    }

    /** Playback went on (play, or the session moved past the change). */
    fun playbackResumed() {
        audioTrackChanging = false
    }

    /** False while an audio track change is under way: that buffering is the change's own. */
    fun shouldReportBuffering(): Boolean = !audioTrackChanging
}
