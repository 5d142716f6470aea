package com.sky.core.player.sdk.shared.model

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * Length of the DVR window a stream variant offers (see shared/utils/DurationUtils.toWindowDuration);
 * [duration] is null for a full event or an unknown window.
 */
enum class WindowDuration(val duration: Duration?) {
    TwoMinutes(2.minutes),
    TwoHours(2.hours),
    FourHours(4.hours),
    FullEvent(null),
    Unknown(null),
}
