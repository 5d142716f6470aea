/*
 * Converts a JSON date token into a java.util.Date for Jackson. Integer tokens are used directly
 * as epoch milliseconds. String tokens go through dateStringToEpochMs, which sends them either to
 * the "/Date(...)/" regex parser or to the ISO-8601 ZonedDateTime parser. Both string parsers
 * report failure as 0, and deserialize turns that 0 into a null Date, so a string that really
 * encodes epoch 0 also comes back as null.
 */
package com.cylara.model.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonTokenId
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.cylara.instrumentation.NBCLog
import java.util.Date
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException

class WebDateDeserializer : StdDeserializer<Date>(Date::class.java) {
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Date? {
        var epoch = 0L

        // Integer tokens are taken as epoch milliseconds as-is; strings are parsed as
        // Microsoft "/Date(...)/" or ISO-8601 dates, where 0 means no usable date.
        when(jp.currentTokenId) {
            JsonTokenId.ID_NUMBER_INT -> return Date(jp.longValue)
            JsonTokenId.ID_STRING -> epoch = dateStringToEpochMs(jp.text)
            else -> return null
        }
        return if (epoch == 0L) null else Date(epoch)
    }

    /**
     * Takes the first run of digits after "/Date(", with an optional leading minus, and ignores
     * anything between the digits and the final slash. For example, "/Date(1500000000000+0200)/"
     * gives 1500000000000, and a string the regex does not match gives 0.
     */
    private fun microsoftDateStringToEpochMs(dateString: String) = try {
        "/Date\\((-?[0-9]+).*/".toRegex().find(dateString)?.groups?.get(1)?.value?.toLong() ?: 0L
    } catch (e: NumberFormatException) {
        // A digit run too long for a Long lands here and yields the 0 sentinel.
        NBCLog.w("DEBUG", "Failed to parse microsoft date: $dateString", e)

        0L
    }

    /**
     * ZonedDateTime.parse needs an offset or zone in the text. Parse errors and millisecond
     * overflow are both logged and mapped to 0.
     */
    private fun iso8601DateStringToEpochMs(dateString: String)
        = if (dateString.isEmpty()) 0L else try { ZonedDateTime.parse(dateString).toInstant().toEpochMilli() } catch (e: DateTimeParseException) {
        NBCLog.w("DEBUG", "Error parsing ISO-8601 date string: $dateString", e)

        0L
    } catch (e: java.lang.ArithmeticException) {
        NBCLog.w("DEBUG", "Overflow in expressing ISO-8601 date string as long: $dateString", e)

        0L
    }

    private fun dateStringToEpochMs(dateString: String): Long {
        return when {
            dateString.isEmpty() -> 0
            dateString.isMicrosoftDateString() -> microsoftDateStringToEpochMs(dateString)
            else -> iso8601DateStringToEpochMs(dateString)
        }
    }

    private fun String.isMicrosoftDateString() = startsWith("/Date(")
}
