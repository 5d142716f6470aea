/*
 * Single CDN token service; fromString returns NBCSG for every input.
 */
package com.solroria.common.constants

enum class CdnTokenAuthService {
    NBCSG;

    companion object {
        fun fromString(str: String): CdnTokenAuthService {
            return NBCSG
        }
    }
}
