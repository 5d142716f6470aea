/*
 * Names the sign-in providers and converts each one to and from its lowercase wire string.
 */
package com.solroria.common.constants

enum class AuthProvider {
    ADOBE,

    PIANO,

    SKYLARK,

    INTERNAL;

    override fun toString(): String {
        return when (this) {
            ADOBE -> "adobe-pass"
            PIANO -> "piano"
            SKYLARK -> "skylark"
            INTERNAL -> "internal"
        }
    }

    companion object {
        fun fromString(str: String): AuthProvider {
            // Matching ignores case, and every other string, including "adobe-pass" itself, falls
            // back to ADOBE, so toString and fromString round-trip.
            return when (str.lowercase()) {
                "piano" -> PIANO
                "skylark" -> SKYLARK
                "internal" -> INTERNAL
                else -> ADOBE
            }
        }
    }
}
