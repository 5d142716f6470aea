/*
 * Section block read from JSON: an id, header, sub-header and tease text, a show-more flag with
 * its button text, content items, an ImageURL and a branding tag. The class is open, so subclasses
 * inherit the branding lookup.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.ImageURL

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = SectionModule::class)
open class SectionModule : Module() {
    var id: String? = null
        private set
    var header: String? = null
        private set
    var subHeader: String? = null
        private set
    var tease: String? = null
        private set
    var showMore: Boolean? = null
        private set
    var branding: String? = null
        private set
    var moreButtonText: String? = null
        private set
    var items: MutableList<ContentItem>? = null
        private set
    var imageURL: ImageURL? = null
        private set

    /**
     * Looked up again on each access. It returns null when branding is null or when the model
     * store has no brandingConfig.
     */
    val brandingData: BrandingData?
        get() = branding?.let { AppModule.modelStore.brandingConfig?.getBrandingByTag(it) }
}
