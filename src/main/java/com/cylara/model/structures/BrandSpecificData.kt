/*
 * Immutable per-brand bundle of logos, colors, navigation and an accessibility label, in which
 * only brand is non-nullable.
 */
package com.cylara.model.structures

data class BrandSpecificData(
    val brand: String = "",

    val accessibilityLabel: String? = null,

    val positiveLogo: BrandingLogo? = null,

    val negativeLogo: BrandingLogo? = null,

    val colors: BrandingColors? = null,

    val navigation: BrandingNavigation? = null
)
