package com.sky.core.player.sdk.common

/** Chooses, among the audio tracks of a stream, the ones the player may select. */
interface AudioTrackFilter {
    fun filterTracks(tracks: List<FilterableAudioTrack>): List<FilterableAudioTrack>

    /** What the filter knows of an audio track. */
    interface FilterableAudioTrack {
        val audioChannelType: AudioChannelType
        val language: String
        val codec: String?
        val mediaCharacteristics: Set<MediaCharacteristic>
    }
}
