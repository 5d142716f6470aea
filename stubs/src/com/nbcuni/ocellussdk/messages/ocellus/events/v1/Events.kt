// Stand-in for the Ocellus analytics SDK (not served): the event messages the player SDK's Ocellus
// addon sends, with only the fields it fills.
package com.nbcuni.ocellussdk.messages.ocellus.events.v1

data class SessionStarted(val experience: String, val prefetchStage: PrefetchStage, val tmsId: String) {
    enum class PrefetchStage {
        PREFETCH_STAGE_UNSPECIFIED, PREFETCH_STAGE_AD_INIT_COMPLETE, PREFETCH_STAGE_ENGINE_IDLE,
        PREFETCH_STAGE_INITIALIZED, PREFETCH_STAGE_VAM_COMPLETE, PREFETCH_STAGE_VIDEO_PROVIDER_COMPLETE,
    }
}

data class SessionEnded(val reason: String)

data class CdnChanged(val cdnName: String, val url: String)

data class ContentChanged(
    val colorSpace: ColorSpace,
    val contentId: String,
    val deliveryMethod: DeliveryMethod,
    val drm: DRM,
    val playlistName: String?,
    val playlistClipPosition: String?,
) {
    enum class ColorSpace { COLOR_SPACE_UNSPECIFIED, COLOR_SPACE_SDR, COLOR_SPACE_HDR, COLOR_SPACE_DOLBY }
    enum class DeliveryMethod { DELIVERY_METHOD_UNSPECIFIED, DELIVERY_METHOD_DASH, DELIVERY_METHOD_HLS }
    enum class DRM { DRM_UNSPECIFIED, DRM_WIDEVINE, DRM_PLAYREADY, DRM_FAIRPLAY }
}

data class DAISessionError(val failoverReason: FailoverReason) {
    enum class FailoverReason {
        FAILOVER_REASON_UNSPECIFIED, FAILOVER_REASON_UNKNOWN, FAILOVER_REASON_MEDIATAILOR, FAILOVER_REASON_VAM,
    }
}

data class Play(val position: ULong)

data class Playing(val position: ULong)

data object Paused

data class PlayerPosition(val position: ULong)

data class SeekStarted(val position: ULong)

data class SeekEnded(val position: ULong)

data class RebufferingStarted(val position: ULong)

data object RebufferingEnded

data class UserInputWait(val waiting: Boolean)

data class BitrateChanged(val bitrate: ULong)

data class AudioTrackChanged(val language: String, val name: String)

data class TextTrackChanged(val language: String, val textType: TextType) {
    enum class TextType { TEXT_TYPE_UNSPECIFIED, TEXT_TYPE_SUBTITLE, TEXT_TYPE_CAPTIONS }
}

data class Error(val isFatal: Boolean, val code: String, val message: String)

data class AdStarted(
    val abTestId: String?,
    val adApi: String?,
    val adsUrl: String?,
    val adServer: String,
    val advertiserName: String?,
    val advertiserId: String?,
    val adBreakId: String?,
    val campaignName: String?,
    val creativeId: String?,
    val creativeName: String?,
    val id: String?,
    val pod: Position,
    val position: String?,
    val system: String?,
    val experience: AdTechnologyType?,
    val tmsAdId: String?,
    val csid: String?,
    val coppa: Boolean?,
    val vcid2: String?,
) {
    enum class Position { POSITION_UNSPECIFIED, POSITION_PREROLL, POSITION_MIDROLL, POSITION_POSTROLL }
    enum class AdTechnologyType { AD_TECHNOLOGY_TYPE_CSAI, AD_TECHNOLOGY_TYPE_SSAI }
}

data object AdEnded

data object AdSkipped

data object AdError
