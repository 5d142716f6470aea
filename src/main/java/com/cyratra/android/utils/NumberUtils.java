/*
 * Rounds a double to a fixed number of decimals by formatting and reparsing it.
 */
package com.cyratra.android.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

class NumberUtils {
    private static final String TAG = NumberUtils.class.getSimpleName();

    static double formatDouble(double number, int maximumFractionDigits) throws Exception {
        try {
            // Example: 0.125 with two digits formats as "0.13" under HALF_UP and parses back to
            // 0.13. The US locale keeps the decimal point a dot.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(maximumFractionDigits);
            numberFormat.setMinimumFractionDigits(maximumFractionDigits);
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            numberFormat.setGroupingUsed(false);
            return Double.parseDouble(numberFormat.format(number));
        } catch (Throwable e) {
            // Any failure is logged and rethrown as a plain Exception without the original cause.
            Logger.e(TAG, "Unable to round double number");
            throw new Exception("Unable to round double number");
        }
    }
}
