/*
 * Says when data sources are polled, parsed from lowercase names without underscores; unknown
 * strings, including "live_only", fall back to LIVE_ONLY.
 */
package com.solroria.common.constants

enum class PollDataSourcesLevel {
    NEVER,
    LIVE_ONLY,
    VOD_ONLY,
    ALWAYS;

    companion object {
        fun fromString(str: String): PollDataSourcesLevel {
            return when (str.lowercase()) {
                "never" -> NEVER
                "liveonly" -> LIVE_ONLY
                "vodonly" -> VOD_ONLY
                "always" -> ALWAYS
                else -> LIVE_ONLY
            }
        }
    }
}
