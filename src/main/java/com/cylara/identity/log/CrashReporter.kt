/*
 * Lists the supported crash reporters, each with a serial name that the custom serializer writes
 * and reads.
 */
package com.cylara.identity.log

import kotlinx.serialization.Serializable

@Serializable(with = CrashReporterSerializer::class)
enum class CrashReporter(val serialName: String) {
    NONE("none"),
    CRASHLYTICS("crashlytics");

    companion object {
        fun parse(name: String): CrashReporter {
            // Matching ignores case, so "Crashlytics" gives CRASHLYTICS. An unmatched name,
            // including the empty string, falls back to NONE.
            values().firstOrNull { it.serialName.equals(name, ignoreCase = true) }?.let {
                return it
            }
            return NONE
        }
    }
}
