/*
 * Parses a colon-separated time stamp into whole seconds as a Long, returning null instead of a
 * value for null, blank or over-long input.
 */
package com.solroria.androidadinsertion.util

import timber.log.Timber

class TimeConversionUtil {
    companion object {
        fun dayStampToSeconds(time: String?): Long? {
            if (time.isNullOrBlank()) {
                Timber.e("time string passed into dayStamp Conversion was null or blank")
                return null
            }

            var seconds: Long
            val list = time.split(":")

            when (list.size) {
                3 -> {
                    // Example: "01:02:03" gives 3600 + 120 + 3 = 3723; a fractional or non-numeric
                    // part, such as "03.5", throws NumberFormatException rather than returning
                    // null.
                    seconds = (list[0].toLong() * 3600) + (list[1].toLong() * 60) + list[2].toLong()
                }
                2 -> {
                    seconds = (list[0].toLong() * 60) + list[1].toLong()
                }
                1 -> {
                    seconds = list[0].toLong()
                }
                else -> {
                    Timber.w("dayStamp Conversion entered was not of format HH:MM:SS | MM:SS | :SS")
                    return null
                }
            }

            return seconds
        }
    }
}
