package com.sky.core.player.sdk.shared.model

/**
 * Length of the DVR window a stream variant offers (see shared/utils/DurationUtils.toWindowDuration).
 */
enum class WindowDuration {
    TwoMinutes,
    TwoHours,
    FourHours,
    FullEvent,
    Unknown,
}
