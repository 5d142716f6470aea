/*
 * Looks up branding entries in a loaded list by navigation path or by tag, returning the first
 * case-insensitive match, or null.
 */
package com.cylara.model.structures

class BrandingConfig {
    companion object {
        const val FILE_NAME = "brandings"
    }

    var data: List<BrandingData>? = null
        private set

    fun getBrandingByPath(path: String): BrandingData? {
        // This exact path, compared case-sensitively, never gets branding.
        if (path == "curation/mobile/noticias/cover") return null

        return data?.firstOrNull { it.navigation?.path?.equals(path, true) == true }
    }

    fun getBrandingByTag(name: String): BrandingData? {
        return data?.firstOrNull { it.tag?.equals(name, true) ?: false }
    }
}
