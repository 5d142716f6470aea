/*
 * Turns dates and durations into Spanish display text. getRelativeDateString labels a date by the
 * whole units elapsed until now, as computed by timeBetween, and falls back to a month and year
 * once the date is about six weeks old. convertSecondsToHHMMSS and getDurationDescription convert
 * between seconds, clock strings and spoken words, and none of the methods keep state.
 */
package com.cylara.utils

import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import android.text.format.DateUtils.WEEK_IN_MILLIS
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    val SPANISH_LOCALE: Locale = Locale.forLanguageTag("es-US")

    fun getRelativeDateString( fromdate: Date?, isUpdated: Boolean?, shortLabels: Boolean = true): String {
        if(fromdate == null) return ""

        val builder = StringBuilder()
        val from = Calendar.getInstance()
        from.setTime(fromdate)
        val today = Calendar.getInstance()

        // Units: week, day, hour, minute in milliseconds
        val weeks = timeBetween(from.getTime(), today.getTime(), WEEK_IN_MILLIS)
        // Every unit count is truncated toward zero, so 90 minutes gives hours 1 and days 0.
        val days = timeBetween(from.getTime(), today.getTime(), DAY_IN_MILLIS)
        val hours = timeBetween(from.getTime(), today.getTime(), HOUR_IN_MILLIS)
        val minutes = timeBetween(from.getTime(), today.getTime(), MINUTE_IN_MILLIS)

        when {
            // Within a day, up to 5 minutes returns "ahora " with no prefix, 6 to 60 minutes gives
            // "Nm ", and from 61 minutes whole hours are shown, e.g. 150 minutes gives "2h ".
            days == 0 -> {
                when {
                    minutes <= 5 -> {
                        return builder.append("ahora ").toString()
                    }
                    minutes <= 60 -> {
                        builder.append(minutes).append("m ")
                    }
                    hours in 1..23 -> {
                        builder.append(hours).append("h ")
                    }
                }
            }
            days <= 6 -> builder.append(days).append("d ")
            // Weeks 1..3 cover days 7 to 27, and weeks 4..5 cover days 28 to 41, which are all
            // shown as "1 mes ".
            weeks in 1..3 -> builder.append(weeks).append("w ")
            weeks in 4..5 -> builder.append("1 mes ")
            else -> {
                var date = SimpleDateFormat("MMM y", SPANISH_LOCALE).format(fromdate)
                val dateArray = date.split(' ')
                // A month token longer than five characters is cut to its first three characters
                // plus ". " before the year; this relies on the formatted text having a space
                // between month and year.
                if(dateArray[0].length > 5){
                    date = dateArray[0].substring(0..2) + ". " + dateArray[1]
                }
                return date
            }
        }

        // A null isUpdated counts as false, and the label keeps the builder's trailing space, e.g.
        // "Hace 3h ".
        return if (isUpdated == true) "Actualizado hace $builder" else "Hace $builder"
    }

    /**
     * Formats a duration in seconds as a clock: "m:ss" under an hour ("12:21"), "h:mm:ss" from
     * an hour on ("1:02:03"). Negative values count as 0.
     */
    fun convertSecondsToHHMMSS(seconds: Int): String {
        val total = maxOf(seconds, 0)
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        // Locale.US keeps the digits and separators independent of the device locale.
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }

    /**
     * Spoken form of a clock duration such as "12:21" ("12 minutos 21 segundos") or "1:02:03"
     * ("1 hora 2 minutos 3 segundos"), leaving out zero parts. Text that is no clock (such as
     * "EN VIVO") is returned as it is; null gives "".
     */
    fun getDurationDescription(duration: String?): String {
        if (duration == null) return ""
        val parts = duration.trim().split(":")
        if (parts.size !in 2..3) return duration
        // The return inside map leaves the whole function, so any part that is not an integer, as
        // in "1:xx", gives back the input unchanged.
        val numbers = parts.map { it.toIntOrNull() ?: return duration }
        // Two parts are read as minutes and seconds, so "12:21" becomes 0, 12, 21.
        val (h, m, s) = if (numbers.size == 3) numbers else listOf(0) + numbers
        val words = listOfNotNull(
            h.takeIf { it > 0 }?.let { "$it " + if (it == 1) "hora" else "horas" },
            m.takeIf { it > 0 }?.let { "$it " + if (it == 1) "minuto" else "minutos" },
            s.takeIf { it > 0 }?.let { "$it " + if (it == 1) "segundo" else "segundos" }
        )
        // An all-zero clock such as "0:00" still gives "0 segundos".
        return if (words.isEmpty()) "0 segundos" else words.joinToString(" ")
    }

    private fun timeBetween(d1: Date, d2: Date, unitOfTime: Long): Int {
        return ((d2.time - d1.time) / unitOfTime).toInt()
    }

}
