/*
 * Fixed text values the Adobe media analytics providers put into tracking metadata: the markers
 * for a missing value and the ad break positions.
 */
package com.sky.core.player.sdk.addon.adobe

enum class AdobeMediaConstants(val value: String) {
    /** A field whose value is not known for this asset. */
    NotAvailable("N/A"),
    /** No value at all; a blank asset name falls back to the asset identifier. */
    NoValue(""),
    Unknown("unknown"),
    Normal("normal"),
    PreRoll("preroll"),
    MidRoll("midroll"),
    PostRoll("postroll"),
}
