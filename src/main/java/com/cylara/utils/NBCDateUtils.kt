package com.cylara.utils

import com.cylara.injection.AppModule
import java.text.SimpleDateFormat
import org.threeten.bp.Clock
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

object NBCDateUtils {
    /**
     * Convert a duration string (format: "HH:mm:ss") to total seconds
     *
     * @param duration Input length (format: "HH:mm:ss")
     * @return Total number of seconds, or 0 if the duration is null or can't be parsed
     */
    fun getSecondsFromDuration(duration: String?): Double {
        return try {
            val format = SimpleDateFormat("HH:mm:ss", DateUtils.SPANISH_LOCALE)
            val referenceTime = format.parse("00:00:00")
            (format.parse(duration ?: return 0.0).time - referenceTime.time).toInt() / 1000.0
        } catch (e: Exception) {
            // Any parse failure, such as a value not matching HH:mm:ss, is reported and yields 0.0
            // instead of throwing.
            AppModule.crashManager.reportNonfatal(e, "getSecondsFromDuration")
            e.printStackTrace()

            0.0
        }
    }

    fun getSecondsSinceUtcMidnight(): Double {
        val now = ZonedDateTime.now(Clock.systemUTC())
        // MILLI_OF_DAY on a UTC clock, e.g. 12:00:00.500 UTC gives 43200500 ms, so 43200.5
        // seconds.
        val millisSinceMidnight = now.get(ChronoField.MILLI_OF_DAY).toDouble()
        return millisSinceMidnight / 1000
    }
}
