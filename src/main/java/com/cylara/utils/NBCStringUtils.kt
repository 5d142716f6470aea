/*
 * Small string helpers for case-insensitive substring matching and length truncation.
 */
package com.cylara.utils

import com.cylara.R
import com.cylara.injection.AppModule

object NBCStringUtils {
    fun listContainsSubstring(string: String, list: List<String>): Boolean {
        list.forEach {
            if (string.contains(it, true)) {
                return true
            }
        }

        return false
    }

    /**
     * For "abcdef" and 4 this yields "abcd" plus the ellipsis string, so the result is longer than
     * maxLength.
     */
    fun appendEllipsisBasedOnMaxLength(value: String, maxLength: Int): String {
        return if (value.length > maxLength) {
            value.substring(0, maxLength) + AppModule.context.resources.getString(R.string.ellipsis)
        } else value
    }
}
