/*
 * Converts between seconds and milliseconds, treating a null boxed input as zero.
 */
package com.solroria.adinsertion.exoplayer.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import timber.log.Timber;

public class TimeUtils {

    public static Long secondsToMillis(Long seconds) {
        if (seconds == null) {
            return 0L;
        }
        return seconds * 1000;
    }

    public static long millisToSeconds(Long millisecond) {
        if (millisecond == null) {
            return 0L;
        }
        // Integer division truncates toward zero, so 1999 ms gives 1.
        return millisecond / 1000;
    }

    public static float millisToSecondsAsFloat(long millisecond) {
        try {
            // Keeps two decimals, rounding toward zero: 1239 gives 1.23 and -1239 gives -1.23.
            return BigDecimal.valueOf(millisecond)
                    .divide(BigDecimal.valueOf(1000), 2, RoundingMode.DOWN)
                    .floatValue();
        } catch (Exception e){
            Timber.e(e, "Error converting millinsToSecondsAsFloat");
            return 0;
        }
    }
}
