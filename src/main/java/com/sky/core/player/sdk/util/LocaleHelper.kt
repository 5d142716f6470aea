/*
 * Compares language tags loosely, accepting two- or three-letter language codes with or without
 * the country.
 */
package com.sky.core.player.sdk.util

import java.util.Locale
import java.util.MissingResourceException

/**
 * Checks if this [String] represents the same language as [other].
 *
 * The check is based on ISO 639-1 or ISO 639-2 and optionally the country, e.g. "en", "eng", "en-US" or "eng-US".
 *
 * @return `true` if the language tags represent the same language and possibly country, `false` otherwise.
 */
internal fun String.isSameLanguage(other: String): Boolean {
    val locale = Locale.forLanguageTag(this)
    val language = locale.language
    val country = locale.country
    // isO3Language throws when no three-letter code exists, so the two-letter code stands in for
    // it.
    val language3 = try {
        locale.isO3Language
    } catch (e: MissingResourceException) {
        language
    }

    // For en-US this matches en-US, eng-US, en and eng ignoring case; with no country the combined
    // forms end in a hyphen.
    return equals(other, ignoreCase = true) ||
            "$language-$country".equals(other, ignoreCase = true) ||
            "$language3-$country".equals(other, ignoreCase = true) ||
            language.equals(other, ignoreCase = true) ||
            language3.equals(other, ignoreCase = true)
}
