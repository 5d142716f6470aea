/*
 * Answers what the device's decoders, audio output, display and DRM stack can play, by querying
 * the injected MediaCodecList, audio capabilities, audio manager and DRM capability source. Most
 * audio checks share two probes: a search over non-encoder codecs, and an output-encoding check
 * that, on devices flagged by the Hacks check, also parses the audio manager's HDMI encodings
 * string. Test overrides replace the DRM security level and maximum HDCP level when set. The
 * format factory and audio capability lookup are constructor parameters, so each probe can be fed
 * other values.
 */
package com.sky.core.player.sdk.util

import android.app.ActivityManager
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.media3.exoplayer.audio.AudioCapabilities
import com.comcast.helio.hacks.Hacks
import com.sky.core.player.sdk.common.SupportedColorSpace
import com.sky.core.player.sdk.common.findRevokedDevice
import com.sky.core.player.sdk.data.DrmType

internal class HardwareCapabilitiesImpl(
    private val context: Context,
    private val codecs: MediaCodecList,
    private val buildPropProvider: BuildPropProvider,
    private val displayManager: DisplayManagerCompat,
    private val display4kChecker: Display4kChecker,
    private val audioManager: AudioManager,
    private val systemPropertiesProvider: SystemPropertiesProvider,
    private val mediaDrmCapabilities: MediaDrmCapabilities,
    private val sdkChecker: SdkChecker,
    private val testOverrides: TestOverrides,
    private val getMediaFormat: () -> MediaFormat = { MediaFormat() },
    private val getAudioCapabilities: () -> AudioCapabilities = { AudioCapabilities.getCapabilities(context) },
) : AbstractHardwareCapabilities(
    context,
    displayManager,
    systemPropertiesProvider,
    sdkChecker,
) {

    // A non-null test override wins, and its hwValue is returned instead of the level read from
    // the DRM capabilities.
    override val hardwareDrmSecurityLevel: String
        get() = testOverrides.drmSecurityLevel?.hwValue ?: mediaDrmCapabilities.hardwareDrmSecurityLevel

    // Unlike the maximum level below, the current HDCP level has no test override.
    override val hardwareHDCPLevel: CvHdcpLevel
        get() = mediaDrmCapabilities.hardwareHDCPLevel

    override val hardwareMaxHDCPLevel: CvHdcpLevel
        get() = testOverrides.maxHdcpLevel ?: mediaDrmCapabilities.hardwareMaxHDCPLevel

    override val supportedAudioCodecs: List<String>
        get() = buildList {
            // Walks the table in order and adds each codec string at most once, so the result
            // keeps table order; e.g. a device whose AAC decoder accepts the LC profile but not HE
            // yields mp4a.40.2 without mp4a.40.5.
            MANIFEST_MANIPULATOR_SUPPORTED_AUDIO_CODECS.forEach {
                // The format carries the mime type and, for AAC entries, the profile, so a decoder
                // must accept that exact profile and not just the mime type.
                val videoFormat = getMediaFormat(it.mimeType, it.profile)
                // Encoders are skipped; a codec qualifies only if one of its declared types equals
                // the mime type ignoring case and its capabilities accept the built format.
                val codec = codecs.codecInfos
                    .asSequence()
                    .filter { info -> !info.isEncoder }
                    .find { mediaCodecInfo ->
                        mediaCodecInfo
                            .supportedTypes
                            .any { type ->
                                type.equals(
                                    it.mimeType, true
                                ) && mediaCodecInfo.getCapabilitiesForType(it.mimeType)
                                    .isFormatSupported(videoFormat)
                            }
                    }

                if (codec != null) {
                    add(it.codecString)
                }
            }
        }

    override fun isHardware4kCapable(): Boolean = display4kChecker.isDisplay4kCapable

    // True if a local decoder exists or the audio output reports the encoding, so output support
    // alone is enough.
    override fun isHardwareAc3Capable(): Boolean =
        isDecoderAvailable(MediaFormat.MIMETYPE_AUDIO_AC3) ||
                isHdmiInterfaceReportingCapability("ac3", AudioFormat.ENCODING_AC3)

    override fun isHardwareAc4Capable(): Boolean =
        isDecoderAvailable(MediaFormat.MIMETYPE_AUDIO_AC4) ||
                isHdmiInterfaceReportingCapability("ac4", AudioFormat.ENCODING_AC4)

    // Counts as supported through either carrier format, E-AC-3 JOC or AC-4, or when the HDMI
    // probe reports the atmos keyword for either encoding.
    override fun isHardwareDolbyAtmosCapable(): Boolean =
        isHardwareEac3JocCapable() ||
                isHardwareAc4Capable() ||
                isHdmiInterfaceReportingCapability("atmos", AudioFormat.ENCODING_E_AC3_JOC) ||
                isHdmiInterfaceReportingCapability("atmos", AudioFormat.ENCODING_AC4)

    // Needs both a Dolby Vision decoder and at least one non-SDR color space, so a decoder alone
    // on an SDR-only display gives false.
    override fun isHardwareDolbyVisionCapable(): Boolean =
        isDecoderAvailable(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION) && isHardwareHdrCapable()

    override fun isHardwareDrmRevoked(drmType: DrmType): Boolean {
        return context.findRevokedDevice(buildPropProvider, drmType) != null
    }

    override fun isHardwareEac3Capable(): Boolean =
        isDecoderAvailable(MediaFormat.MIMETYPE_AUDIO_EAC3) ||
                isHdmiInterfaceReportingCapability("eac3", AudioFormat.ENCODING_E_AC3)

    override fun isHardwareEac3JocCapable(): Boolean =
        isDecoderAvailable(MediaFormat.MIMETYPE_AUDIO_EAC3_JOC) ||
                isHdmiInterfaceReportingCapability("eac3-joc", AudioFormat.ENCODING_E_AC3_JOC)

    override fun isHardwareH265Capable(): Boolean = isDecoderAvailable(MediaFormat.MIMETYPE_VIDEO_HEVC)

    override fun isHardwareHdrCapable(): Boolean = areSupportedColorSpacesHdrCapable()

    override fun isHardwareHighEnd(): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Is the device running Android 6.0 (API 23) or newer?
        return sdkChecker.isAboveOrEquals(Build.VERSION_CODES.M) &&
                // Does the device have at least four cores?
                Runtime.getRuntime().availableProcessors() >= 4 &&
                // Is the device not flagged as a low-RAM device?
                !manager.isLowRamDevice &&
                // Is the memory class greater than or equal to 128MB?
                manager.memoryClass >= 128
    }

    // True as soon as any reported color space differs from SDR; an empty list gives false.
    private fun areSupportedColorSpacesHdrCapable(): Boolean =
        hardwareSupportedColorSpaces.any { it != SupportedColorSpace.SDR }

    // With the default factory each call yields a new MediaFormat, so keys set here never carry
    // over between probes; the profile key is set only when a profile is given.
    private fun getMediaFormat(mime: String, profile: Int? = null): MediaFormat =
        getMediaFormat
            .invoke()
            .apply {
                setString(MediaFormat.KEY_MIME, mime)
                profile?.let { setInteger(MediaFormat.KEY_PROFILE, it) }
            }

    // Unlike supportedAudioCodecs, this probe sets no profile, so any non-encoder that accepts the
    // bare mime type counts.
    private fun isDecoderAvailable(mime: String): Boolean =
        codecs.codecInfos.firstOrNull { codec ->
            !codec.isEncoder &&
                    codec.supportedTypes.any {
                        it.equals(mime, true) &&
                                codec.getCapabilitiesForType(mime)
                                    .isFormatSupported(getMediaFormat(mime))
                    }
        } != null

    private fun isHdmiInterfaceReportingCapability(
        encoding: String,
        audioEncoding: Int,
    ): Boolean {
        // Computed before the device branch so both paths can fall back on it.
        val isAudioEncodingSupported = getAudioCapabilities().supportsEncoding(audioEncoding)
        if (Hacks.isAmazonFireTVDevice(context)) {
            // The keyword must sit between delimiters, so for ac3 the matches are |ac3|, =ac3|,
            // ;ac3; and =ac3;, meaning an entry |eac3| does not match ac3 and |eac3-joc| does not
            // match eac3.
            val supportedEncodings = audioManager.getParameters("hdmi_encodings")
            return isAudioEncodingSupported ||
                    supportedEncodings.contains("|$encoding|") ||
                    supportedEncodings.contains("=$encoding|") ||
                    supportedEncodings.contains(";$encoding;") ||
                    supportedEncodings.contains("=$encoding;")
        } else {
            // On other devices only the audio capabilities decide.
            return isAudioEncodingSupported
        }
    }

    companion object {
        /**
         * Each entry pairs the codec string reported by supportedAudioCodecs with the mime type
         * and optional AAC profile used to probe for a decoder.
         */
        private val MANIFEST_MANIPULATOR_SUPPORTED_AUDIO_CODECS = listOf(
            ManifestManipulatorAudioCodec(
                "ec-3",
                MediaFormat.MIMETYPE_AUDIO_EAC3,
            ),
            ManifestManipulatorAudioCodec(
                "mp4a.40.2",
                MediaFormat.MIMETYPE_AUDIO_AAC,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC,
            ),
            ManifestManipulatorAudioCodec(
                "mp4a.40.5",
                MediaFormat.MIMETYPE_AUDIO_AAC,
                MediaCodecInfo.CodecProfileLevel.AACObjectHE,
            ),
        )
    }
}
