package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.sdk.data.DrmType

/**
 * The parts of a playout response from the online video platform (OVP), as the SDK keeps them
 * (mapped from the addons' CommonPlayoutResponseData in BaseMappers and back in CommonMappers).
 */
object OVP {

    /** Where to stream from: the OVP's own session, or one rewritten for server-side ads. */
    sealed class Session {
        abstract val streamUrl: String
        abstract val adsUrl: String?

        data class Original(
            override val streamUrl: String,
            override val adsUrl: String? = null,
        ) : Session()

        data class SSAIModified(
            override val streamUrl: String,
            override val adsUrl: String?,
            val originalSession: Original,
            val resultCode: Int? = null,
        ) : Session()

        /**
         * A session that streams [ssaiModified] (the stream with server-side ads stitched in),
         * keeping the [original] stream URL as its original session.
         */
        fun makeSSAIModified(original: String, ssaiModified: String): SSAIModified =
            SSAIModified(ssaiModified, adsUrl, Original(original, adsUrl))
    }

    data class Asset(
        var endpoints: List<Cdn>,
        val format: Capabilities,
    )

    /** One CDN the asset can be streamed from; a lower [priority] is tried first. */
    data class Cdn(
        val url: String,
        val adsUrl: String?,
        val name: String,
        val priority: Int?,
        val original: Boolean,
    )

    /** The format of the asset: [transport] is the name of a [Transport] ("DASH", "HLS", ...). */
    data class Capabilities(
        val transport: String,
        val protection: String,
        val vCodec: VideoCodec,
        val aCodec: AudioCodec,
        val container: String,
        val colorSpace: ColorSpace,
    )

    enum class Transport { DASH, HLS, HSS, MP4, PDL }

    enum class VideoCodec { H264, H265, WMV, AVCI, IMX50, DVCPRO100, Unknown }

    enum class AudioCodec { AAC, AC3, EAC3, Atmos, WMA9, DolbyE, PCM, Unknown }

    enum class ColorSpace { SDR, HDR10, HDR10Plus, HLG, DolbyVision, SLHDR1, DisplayHDR, PQ, Unknown }

    enum class NielsenTrackingType { None, DCR, DTVR }

    /** DRM licence data of the asset. */
    data class Protection(
        val type: DrmType,
        val assetId: String?,
        val licenceToken: String?,
        val userId: String?,
        val licenceAcquisitionUrl: String?,
        val contentReference: String?,
        val deviceId: String?,
    )

    data class Bookmark(val positionMS: Long?)

    /** Where and how often the player reports that playback is alive. */
    data class Heartbeat(val url: String, val frequency: Int?, val allowedMissed: Int?)

    data class ThirdParty(
        val comscore: ComscoreData?,
        val conviva: ConvivaData?,
        val freewheel: FreewheelData?,
    )

    data class ComscoreData(val userId: String?, val contentId: String?)

    data class ConvivaData(val userId: String?)

    data class FreewheelData(
        val userId: String?,
        val contentId: String?,
        val adCompatibilityEncodingProfile: String?,
        val adCompatibilityLegacyVodSupport: Boolean?,
    )

    /** Whether dynamic ad insertion is on for pre-rolls and mid-rolls. */
    data class AdInstructions(val daiPreRollEnabled: Boolean = true, val daiMidRollEnabled: Boolean = true)
}
