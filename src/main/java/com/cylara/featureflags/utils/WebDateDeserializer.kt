package com.cylara.featureflags.utils

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonTokenId
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import java.util.Date

/**
 * Reads the dates in JSON flag values: numbers are epoch milliseconds, strings go through
 * dateStringToEpochMs (ISO-8601 or "/Date(n)/"); 0 there means no usable date and gives null.
 */
internal class WebDateDeserializer : StdDeserializer<Date>(Date::class.java) {
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Date? {
        val epoch = when (jp.currentTokenId) {
            JsonTokenId.ID_NUMBER_INT -> return Date(jp.longValue)
            JsonTokenId.ID_STRING -> dateStringToEpochMs(jp.text)
            else -> return null
        }
        return if (epoch == 0L) null else Date(epoch)
    }
}
