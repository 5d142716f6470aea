/*
 * Enumerates which ad breaks are enabled and decodes a stored ordinal back into a level.
 */
package com.solroria.common.constants

/**
 * Defines the types of ads that are enabled
 */
enum class AdLevel {
    ALL,
    PREROLL_ONLY,
    MIDROLL_ONLY,
    NONE;

    companion object {
        /**
         * Mirrors declaration order, and any other number, such as 0, -1 or 7, yields ALL, so
         * decoding never fails.
         */
        fun fromOrdinal(o: Int) =
            when(o) {
                1 -> PREROLL_ONLY
                2 -> MIDROLL_ONLY
                3 -> NONE
                else -> ALL
            }
    }
}
