package com.sky.core.player.sdk.util

/**
 * Represents an audio codec supported by the manifest manipulator.
 *
 * @property codecString the DASH audio codec string representation.
 * @property mimeType the MIME type.
 * @property profile the profile to match the codec.
 */
internal data class ManifestManipulatorAudioCodec(
    val codecString: String,
    val mimeType: String,
    val profile: Int? = null,
)
