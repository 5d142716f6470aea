/*
 * Parses remote feature values. Features backed by JSON are read into their declared type by one
 * Jackson mapper, which is built lazily on first use. Date strings in ISO-8601 or /Date(n)/ form
 * become epoch milliseconds. A parse failure is logged and returned as null, 0 or -1 instead of
 * being thrown, so callers always get a value back.
 */
package com.cylara.featureflags.utils

import android.os.Build
import androidx.annotation.RequiresApi

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.cylara.featureflags.Feature
import com.cylara.featureflags.FeatureJson

import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import java.util.Date

private val objectMapper by lazy {
    ObjectMapper().apply {
        registerModule(
            SimpleModule(
                "MyModule",
                Version(
                    1, 0, 0, null,
                    null, null
                )
            ).addDeserializer(Date::class.java, WebDateDeserializer())
        )
        // Comments in the JSON are accepted, unrecognised enum constants become null and unknown
        // fields are ignored, so payloads with extra data still parse. Output leaves out nulls and
        // empty arrays.
        configure(JsonParser.Feature.ALLOW_COMMENTS, true)
        configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        setSerializationInclusion(JsonInclude.Include.NON_NULL)
        configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false)
    }
}

internal fun <T> deserializeFeatureJson(feature: Feature<FeatureJson<T>>, value: String): T? {
    return try {
        // The target type comes from the feature's fallback FeatureJson. A parse or mapping error
        // yields null, not the fallback value.
        objectMapper.readValue(value, feature.fallbackState.deserializeType)
    } catch (e: JsonProcessingException) {
        Logger.e(
            "FeatureFlagLibrary",
            "Feature: ${feature.key}. Unable to deserialize value: '$value'.",
        )
        null
    }
}

@RequiresApi(Build.VERSION_CODES.O)
internal fun dateStringToEpochMs(dateString: String): Long {
    return when {
        // Empty input maps to 0 without any logging.
        dateString.isEmpty() -> 0
        isMicrosoftDateString(dateString) -> microsoftDateStringToEpochMs(dateString)
        else -> iso8601DateStringToEpochMs(dateString)
    }
}

private fun isMicrosoftDateString(dateString: String) = dateString.startsWith("/Date(")

@RequiresApi(Build.VERSION_CODES.O)
private fun iso8601DateStringToEpochMs(dateString: String): Long {
    if (dateString.isEmpty()) {
        return 0
    }
    return try {
        ZonedDateTime.parse(dateString).toInstant().toEpochMilli()
    } catch (e: DateTimeParseException) {
        Logger.w("FeatureFlagLibrary", "Error parsing ISO-8601 date string: $dateString", e)
        0
    } catch (e: ArithmeticException) {
        Logger.w("FeatureFlagLibrary", "Overflow in expressing ISO-8601 date string as long: $dateString", e)
        0
    }
}

private fun microsoftDateStringToEpochMs(dateString: String): Long {
    // Takes the first signed run of digits after "/Date(" and drops any offset, so
    // "/Date(1500000000000+0100)/" gives 1500000000000. If nothing matches the result is 0; digits
    // too long for a Long give -1.
    return try {
        "/Date\\((-?[0-9]+).*/".toRegex().find(dateString)?.groups?.get(1)?.value?.toLong() ?: 0
    } catch (e: NumberFormatException) {
        Logger.w("FeatureFlagLibrary", "Failed to parse microsoft date: $dateString", e)
        -1
    }
}
