/*
 * One branding entry: the tag and navigation path it is found by, an accessibility label, positive
 * and negative logos, and its colors.
 */
package com.cylara.model.structures

class BrandingData {
    var tag: String? = null
        private set
    var accessibilityLabel: String? = null
        private set
    var positiveLogo: BrandingLogo? = null
        private set
    var negativeLogo: BrandingLogo? = null
        private set
    var colors: BrandingColors? = null
        private set
    var navigation: BrandingNavigation? = null
        private set
}
