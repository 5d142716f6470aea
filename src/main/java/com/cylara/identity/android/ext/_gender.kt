/*
 * Converts gender strings to title string resources and gender menu items back to those strings;
 * neither function reads its Gender receiver.
 */
package com.cylara.identity.android.ext

import android.view.MenuItem
import androidx.annotation.StringRes
import com.cylara.identity.android.R
import com.cylara.identity.model.Gender

/**
 * Matching is exact and case-sensitive, so any other text or null yields null.
 */
@StringRes
internal fun Gender.stringRes(gender: String?): Int? = when (gender) {
    "Male" -> R.string.identity_gender_male_title
    "Female" -> R.string.identity_gender_female_title
    "Non-Binary" -> R.string.identity_gender_non_binary_title
    "Prefer not to disclose" -> R.string.identity_gender_not_disclose_title
    else -> null
}

/**
 * A menu id not listed gives "unknown", which stringRes maps to null.
 */
internal fun Gender.parse(from: MenuItem): String = when (from.itemId) {
    R.id.identity_gender_male -> "Male"
    R.id.identity_gender_female -> "Female"
    R.id.identity_gender_non_binary -> "Non-Binary"
    R.id.identity_gender_non_disclose -> "Prefer not to disclose"
    else -> "unknown"
}
