package com.cylara.featureflags.utils

import android.content.SharedPreferences

/** The stored string, or defaultValue when the key is absent or holds null. */
fun SharedPreferences.getNonNullString(key: String, defaultValue: String): String =
    getString(key, defaultValue) ?: defaultValue
