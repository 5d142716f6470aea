/*
 * Banner data read by Jackson: an id, header and sub-header text, a label, a breaking flag and one
 * content item. The setters are private, and the type-info annotation names this class as its own
 * default implementation.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ContentItem

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = BannerModule::class)
class BannerModule : Module() {
    var id: String? = null
        private set
    var header: String? = null
        private set
    var label: String? = null
        private set
    var breaking: Boolean? = null
        private set
    var subHeader: String? = null
        private set
    var item: ContentItem? = null
        private set
}
