/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): narrows
 * the audio tracks the player may select (the SDK's HelioAudioTrackFilterAdapter implements it).
 */
package com.comcast.helio.api.player.trackselection

import com.comcast.helio.track.AudioTrack

interface HelioAudioTrackFilter {
    fun filterTracks(audioTracks: List<AudioTrack>): List<AudioTrack>
}
