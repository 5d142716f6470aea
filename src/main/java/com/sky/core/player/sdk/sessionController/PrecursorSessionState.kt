package com.sky.core.player.sdk.sessionController

/** The steps the session precursor goes through before playback (reported to the session). */
enum class PrecursorSessionState {
    AnalyticsAddonsStarted,
    AddonManagerInitStart,
    MakingPlayoutRequest,
    ActivatingDrm,
    FetchingAds,
}
