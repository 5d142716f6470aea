/*
 * Orders the logging thresholds from most verbose (DEBUG) to silent (NONE) and looks a level up
 * from a stored ordinal.
 */
package com.solroria.common.constants

/**
 * Defines the levels at which logging can be supported
 */
enum class LogLevel {
    /**
     * Debug level indicates detailed log messaging possible.
     */
    DEBUG,

    /**
     * Info level indicates only info/warn/error messaging possible.
     */
    INFO,

    /**
     * Warn level indicates only warn/error messaging possible.
     */
    WARN,

    /**
     * Error level indicates only error messaging possible.
     */
    ERROR,

    /**
     * None means no messaging possible.
     */
    NONE;

    companion object {
        /**
         * Kept once because values() builds a new array on every call.
         */
        private val values = LogLevel.values()

        /**
         * Scans all five entries in a loop; null input, or a number with no match such as 5 or -1,
         * returns null.
         */
        fun fromOrdinal(o: Int?) : LogLevel? {
            for(v in values) {
                if(o != null && v.ordinal == o)
                    return v
            }
            return null
        }
    }

}
