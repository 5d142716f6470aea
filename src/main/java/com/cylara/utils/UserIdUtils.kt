/*
 * Gives a user ID that stays the same for each install: the stored value, or a new random UUID
 * that is saved with apply when the stored one is missing or empty.
 */
package com.cylara.utils

import android.content.SharedPreferences
import java.util.UUID

class UserIdUtils(prefs: SharedPreferences) {
    private val userIdPrefKey = "deepalyticsUserId"

    var userId: String
        private set

    init {
        userId = prefs.getString(userIdPrefKey, "") ?: ""

        if (userId.isEmpty()) {
            val newId = UUID.randomUUID().toString()
            prefs.edit().putString(userIdPrefKey, newId).apply()

            userId = newId
        }
    }
}
