/*
 * Runs HighQualityBiasAudioTrackFilter over fake tracks, with a Capabilities stub in which only
 * the E-AC-3 answer changes between tests. Each test compares the kept tracks as a set, so the
 * order of the filter's output is not checked.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.HardwareCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test

/** Audio track rule: one track per language and role, E-AC-3 only when allowed, richest channels first. */
class HighQualityBiasAudioTrackFilterTest {

    /**
     * A data class, so tracks are compared by value in the expected sets.
     */
    private data class Track(
        override val language: String,
        override val codec: String?,
        override val audioChannelType: AudioChannelType,
        override val mediaCharacteristics: Set<MediaCharacteristic> = setOf(MediaCharacteristic.MAIN),
    ) : AudioTrackFilter.FilterableAudioTrack

    private fun capabilities(eac3: Boolean) = object : Capabilities {
        override fun isTunnelingCapableAndAllowed() = false
        override fun isDolbyAtmosCapableAndAllowed() = false
        override fun isEac3CapableAndAllowed() = eac3
        override fun isAudioVideoOptimizationsCapableAndAllowed() = false
        override fun is60fpsAllowed() = false
        // Any read of hardware throws and fails the test, so the filter must not use it.
        override val hardware: HardwareCapabilities get() = throw UnsupportedOperationException()
    }

    private val enStereoAac = Track("en", "mp4a.40.2", AudioChannelType.STEREO)
    private val enStereoHeAac = Track("en", "mp4a.40.5", AudioChannelType.STEREO)
    private val enSurroundEac3 = Track("en", "ec-3", AudioChannelType.SURROUND_5_1)
    private val esStereoAac = Track("es", "mp4a.40.2", AudioChannelType.STEREO)
    /**
     * Its COMMENTARY role is different from the MAIN tracks, so it is kept next to the main
     * English track.
     */
    private val enCommentary = Track("en", "mp4a.40.2", AudioChannelType.MONO, setOf(MediaCharacteristic.COMMENTARY))

    private val tracks = listOf(enStereoAac, enStereoHeAac, enSurroundEac3, esStereoAac, enCommentary)

    @Test
    fun eac3AllowedKeepsTheSurroundTrack() {
        val kept = HighQualityBiasAudioTrackFilter(capabilities(eac3 = true)).filterTracks(tracks)
        // With E-AC-3 allowed, the 5.1 E-AC-3 track replaces both English stereo tracks.
        assertEquals(setOf(enSurroundEac3, esStereoAac, enCommentary), kept.toSet())
    }

    @Test
    fun withoutEac3TheBetterCodecWinsAmongStereoTracks() {
        val kept = HighQualityBiasAudioTrackFilter(capabilities(eac3 = false)).filterTracks(tracks)
        // Between the two English stereo tracks, mp4a.40.5 is kept and mp4a.40.2 is dropped.
        assertEquals(setOf(enStereoHeAac, esStereoAac, enCommentary), kept.toSet())
    }

    @Test
    fun withoutEac3ALanguageWithOnlyEac3TracksIsLeftOut() {
        val deSurroundEac3 = Track("de", "ec-3", AudioChannelType.SURROUND_5_1)
        val kept = HighQualityBiasAudioTrackFilter(capabilities(eac3 = false)).filterTracks(tracks + deSurroundEac3)
        // The German track is dropped entirely rather than kept without a replacement.
        assertEquals(setOf(enStereoHeAac, esStereoAac, enCommentary), kept.toSet())
    }
}
