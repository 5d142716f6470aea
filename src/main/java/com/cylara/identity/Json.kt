package com.cylara.identity

import kotlinx.serialization.json.Json

/**
 * The SDK's one JSON set-up: server answers carry more keys than the models name, and absent
 * optional values stay out of request bodies.
 */
val format: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    isLenient = true
}

/** Kotlin callers written against the property's JVM getter name. */
@JvmName("formatJson")
fun getFormat(): Json = format

/** Decodes [string], or gives null when it is not a [T]. */
inline fun <reified T> Json.decodeFromStringOrNull(string: String): T? = try {
    decodeFromString<T>(string)
} catch (e: Exception) {
    null
}
