/*
 * The fixed values the addon puts in the measurement SDK's dictionaries.
 */
package com.sky.core.player.sdk.addon.nielsen.internal

internal enum class NielsenConstants(val value: String) {
    ContentType("content"),
    AdType("ad"),
    Preroll("preroll"),
    Midroll("midroll"),
    Postroll("postroll"),
    True("y"),
    False("n"),
    NotAvailable("NA"),
    /** adModel for DTVR: the ads are those of the linear broadcast. */
    Dtvr("1"),
    /** adloadtype for DCR: ads inserted dynamically. */
    DynamicAdInsertion("2"),
    Debug("DEBUG"),
    DateFormat("yyyyMMdd HH:mm:ss"),
    /** The key of UserMetadata's Nielsen custom properties that overrides the app id. */
    NielsenAppIdOverride("appIdOverride"),
}
