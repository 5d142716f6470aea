package com.sky.core.player.sdk.trackselection

/** Who asked for a video quality cap (reported with the cap, see toEventReason). */
enum class CapOrigin {
    User,
    CoordinatedCdn,
    MobileThrottling,
    DrmSecurityLevel,
    ForcedSoftwareDecoding,
    ExternalDisplayDetection,
}
