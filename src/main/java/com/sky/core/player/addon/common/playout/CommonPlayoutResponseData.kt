/*
 * The playout response (stream, protection, ads, bookmark, heartbeat and third-party data) as the
 * addons see it; the SDK maps its OVP responses to and from this form. The session is replaced
 * when server-side ads give the stream a new URL.
 */
package com.sky.core.player.addon.common.playout

import com.sky.core.player.sdk.shared.model.StreamVariantResolution

data class CommonPlayoutResponseData(
    var session: Session,
    val asset: Asset? = null,
    val contentId: String? = null,
    val playbackType: CommonPlaybackType,
    val adInstructions: AdInstructions? = null,
    val bookmark: Bookmark? = null,
    val heartbeat: Heartbeat? = null,
    val protection: Protection? = null,
    val thirdPartyData: ThirdParty? = null,
    val nielsenTrackingType: NielsenTrackingType? = null,
    val serviceKey: String? = null,
    val durationMs: Long? = null,
    val rating: String? = null,
    val streamVariables: List<StreamVariable>? = null,
    val variantResolution: StreamVariantResolution = StreamVariantResolution.None,
    val productVariantId: String? = null,
    val playerName: String? = null,
    val containsMandatoryPinEvents: Boolean = false,
    val isDvrWindowSupported: Boolean? = null,
) {
    sealed class Session {
        abstract val streamUrl: String
        abstract val adsUrl: String?

        data class Original(
            override val streamUrl: String,
            override val adsUrl: String? = null,
        ) : Session()

        /** A stream whose URL server-side ad insertion replaced; the session before it is kept. */
        data class SSAIModified(
            override val streamUrl: String,
            override val adsUrl: String?,
            val originalSession: Original,
            val resultCode: Int? = null,
        ) : Session()

        /**
         * The stream moves to [ssaiUrl]; the original session keeps [storedStreamUrl]. A session
         * that is already modified keeps its original session.
         */
        fun makeSSAIModified(storedStreamUrl: String, ssaiUrl: String): SSAIModified {
            val original = when (this) {
                is Original -> Original(storedStreamUrl, adsUrl)
                is SSAIModified -> originalSession
            }
            return SSAIModified(ssaiUrl, adsUrl, original, (this as? SSAIModified)?.resultCode)
        }
    }

    data class Asset(
        val endpoints: List<Cdn>,
        val format: Capabilities,
    )

    data class Cdn(
        val url: String,
        val adsUrl: String? = null,
        val name: String,
        val priority: Int? = null,
        val original: Boolean = true,
    )

    data class Capabilities(
        val transport: String,
        val protection: String,
        val vCodec: VideoCodec,
        val aCodec: AudioCodec,
        val container: String,
        val colorSpace: ColorSpace,
    )

    enum class VideoCodec { AVCI, DVCPRO100, IMX50, H264, H265, WMV, Unknown }

    enum class AudioCodec { PCM, DolbyE, WMA9, AAC, Atmos, AC3, EAC3, Unknown }

    enum class ColorSpace { PQ, DisplayHDR, HDR10, HDR10Plus, DolbyVision, HLG, SLHDR1, SDR, Unknown }

    data class Bookmark(val positionMS: Long? = null)

    data class Heartbeat(
        val url: String,
        val frequency: Int? = null,
        val allowedMissed: Int? = null,
    )

    data class Protection(
        val type: CommonDrmType,
        val assetId: String? = null,
        val licenceToken: String? = null,
        val userId: String? = null,
        val licenceAcquisitionUrl: String? = null,
        val deviceId: String? = null,
        val contentReference: String? = null,
    )

    data class ThirdParty(
        val comscore: ComscoreData? = null,
        val conviva: ConvivaData? = null,
        val adobeData: AdobeData? = null,
        val freewheel: FreewheelData? = null,
    )

    data class ComscoreData(val userId: String? = null, val contentId: String? = null)

    data class ConvivaData(val userId: String? = null)

    data class AdobeData(val userId: String? = null)

    data class FreewheelData(
        val userId: String? = null,
        val contentId: String? = null,
        val adCompatibilityEncodingProfile: String? = null,
        val adCompatibilityLegacyVodSupport: Boolean? = null,
    )

    enum class NielsenTrackingType { DTVR, DCR, None }

    /** Whether dynamic ads may be inserted before and during the content. */
    data class AdInstructions(
        val daiPreRollEnabled: Boolean = true,
        val daiMidRollEnabled: Boolean = true,
    ) {
        val isDaiEnabled: Boolean
            get() = daiPreRollEnabled || daiMidRollEnabled

        companion object {
            /** Instructions that a response left out allow every kind of ad. */
            fun orDefaults(adInstructions: AdInstructions?): AdInstructions = adInstructions ?: AdInstructions()

            @JvmName("orDefaultsOf")
            fun AdInstructions?.orDefaults(): AdInstructions = orDefaults(this)
        }
    }
}
