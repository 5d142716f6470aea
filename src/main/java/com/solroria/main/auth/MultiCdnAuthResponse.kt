/*
 * Groups per-CDN lists of tokenized assets and looks them up by a CDN key.
 */
package com.solroria.main.auth

class MultiCdnAuthResponse(akamai: List<MultiCdnAuthResponseAsset>,
                           limelight: List<MultiCdnAuthResponseAsset>,
                           centurylink: List<MultiCdnAuthResponseAsset>,
) {
    /**
     * Keys are exact lowercase strings, so any other spelling misses.
     */
    private val cdnMap = mapOf("akamai" to akamai,
            "limelight" to limelight,
            "centurylink" to centurylink)

    /**
     * An unknown CDN yields a new empty list rather than null.
     */
    public fun getCdn(cdn: String): List<MultiCdnAuthResponseAsset> = cdnMap[cdn] ?: ArrayList()

    // Falls back to the trimmed source URL when no tokenized URL matches
    public fun tokenizedUrl(cdn: String?, sourceUrl: String?): String? =
        cdnMap[cdn]?.firstOrNull {
            // Both URLs are trimmed before comparing, and the first match wins. For example, " a "
            // matches "a". With no match or a null cdn, the trimmed sourceUrl is returned.
            it.sourceUrl.trim() == sourceUrl?.trim()
        }?.tokenizedUrl?: sourceUrl?.trim()
}
