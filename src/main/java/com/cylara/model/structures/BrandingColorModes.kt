/*
 * A color string each for light and dark mode, both null until set.
 */
package com.cylara.model.structures

class BrandingColorModes {
    var light: String? = null
        private set
    var dark: String? = null
        private set
}
