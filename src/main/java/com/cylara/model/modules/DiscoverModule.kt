/*
 * Discover block read by Jackson: an id, a header, tease text, an ImageURL and a read-only list of
 * content items. The type-info annotation names this class as its own default implementation.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.ImageURL

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = DiscoverModule::class)
class DiscoverModule : Module() {
    var id: String? = null
        private set
    var header: String? = null
        private set
    var tease: String? = null
        private set
    var imageURL: ImageURL? = null
        private set
    var items: List<ContentItem>? = null
        private set
}
