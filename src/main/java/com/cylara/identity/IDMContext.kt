/*
 * Immutable bundle of brand, product, endpoint URLs and Google client type.
 */
package com.cylara.identity

data class IDMContext(
    val brand: String,
    val product: String,
    val forgeRockUrl: String,
    val zeroBounceUrl: String,
    val googleClientType: String,
)
