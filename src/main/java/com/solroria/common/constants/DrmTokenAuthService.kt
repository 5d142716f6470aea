/*
 * DRM token services, parsed from strings ignoring case, with any unknown value falling back to
 * NBCSG.
 */
package com.solroria.common.constants

enum class DrmTokenAuthService {
    NBCSG,
    SKY;

    companion object {
        fun fromString(str: String): DrmTokenAuthService {
            return when (str.lowercase()) {
                "nbcsg" -> NBCSG
                "sky" -> SKY
                else -> NBCSG
            }
        }
    }
}
