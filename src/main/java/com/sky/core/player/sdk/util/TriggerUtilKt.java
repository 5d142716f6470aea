/*
 * Converts a whole number of seconds to milliseconds by building a Kotlin Duration and reading it
 * back in whole milliseconds, so 5 becomes 5000.
 */
package com.sky.core.player.sdk.util;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

// Filename: TriggerUtilKt.java
public abstract class TriggerUtilKt {
    public static final long getSecondsToMillis(long seconds) {
        return Duration.getInWholeMilliseconds_impl(DurationKt.toDuration(seconds, DurationUnit.SECONDS));
    }
}
