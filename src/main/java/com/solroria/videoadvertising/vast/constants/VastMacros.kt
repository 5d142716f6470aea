/*
 * Holds the placeholder tokens, each stored with its square brackets, so a replacement must match
 * the whole bracketed string.
 */
package com.solroria.videoadvertising.vast.constants

enum class VastMacros(val macro: String) {
    ERROR_CODE("[ERRORCODE]"),
    CONTENT_PLAYHEAD("[CONTENTPLAYHEAD]"),
    CACHE_BUSTING("[CACHEBUSTING]"),
    ASSET_URI("[ASSETURI]"),
    TIMESTAMP("[TIMESTAMP]")
}
