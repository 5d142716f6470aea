/*
 * A branding entry's navigation path, used for lookup, and its URL.
 */
package com.cylara.model.structures

class BrandingNavigation {
    var path: String? = null
        private set
    var url: String? = null
        private set
}
