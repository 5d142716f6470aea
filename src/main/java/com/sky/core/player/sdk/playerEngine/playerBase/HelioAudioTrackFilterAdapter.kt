/*
 * Runs the SDK's generic audio track filter over Helio tracks. Each track is wrapped together with
 * the device capabilities, the filter runs on the wrappers, and the wrappers it keeps are
 * unwrapped back to the original Helio track objects.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.player.trackselection.HelioAudioTrackFilter
import com.comcast.helio.track.AudioTrack
import com.sky.core.player.sdk.common.AudioChannelType
import com.sky.core.player.sdk.common.AudioTrackFilter
import com.sky.core.player.sdk.common.MediaCharacteristicsMapperKt
import com.sky.core.player.sdk.util.Capabilities

/**
 * An adapter to use a single [AudioTrackFilter] implementation for Helio.
 *
 * Each Helio [AudioTrack] is wrapped in the generic data model
 * [AudioTrackFilter.FilterableAudioTrack], so the contained [AudioTrackFilter] can be applied
 * through the [HelioAudioTrackFilter] interface.
 */
internal class HelioAudioTrackFilterAdapter(
    private val audioTrackFilter: AudioTrackFilter,
    private val capabilities: Capabilities
) : HelioAudioTrackFilter {
    /**
     * mapNotNull drops any result that is not this adapter's own wrapper. The output can therefore
     * hold only the given tracks, in the order the filter returns them.
     */
    override fun filterTracks(audioTracks: List<AudioTrack>): List<AudioTrack> =
        audioTrackFilter
            .filterTracks(audioTracks.map { HelioFilterableTrack(it, capabilities) })
            .mapNotNull { (it as? HelioFilterableTrack)?.audioTrack }

    private class HelioFilterableTrack(
        val audioTrack: AudioTrack,
        private val capabilities: Capabilities
    ) : AudioTrackFilter.FilterableAudioTrack {
        /**
         * Worked out again on each read from the channel count, the track and the capabilities.
         */
        override val audioChannelType: AudioChannelType
            get() {
                return PlayerEngineTrackUtils.getAudioChannelType(audioTrack.channelCount, audioTrack, capabilities)
            }
        override val language: String
            get() = audioTrack.language
        override val codec: String
            get() = audioTrack.codec
        /**
         * The role flags are converted on every access and are never cached.
         */
        override val mediaCharacteristics
            get() = MediaCharacteristicsMapperKt.toMediaCharacteristics(audioTrack.roleFlags)
    }
}
