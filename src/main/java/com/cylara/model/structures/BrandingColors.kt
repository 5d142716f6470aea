/*
 * Groups the accent, overlay and primary colors, each split into light and dark values.
 */
package com.cylara.model.structures

class BrandingColors {
    var accent: BrandingColorModes? = null
        private set
    var overlay: BrandingColorModes? = null
        private set
    var primary: BrandingColorModes? = null
        private set
}
