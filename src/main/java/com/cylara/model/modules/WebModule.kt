/*
 * Web block holding an id, a url and a mutable list of content items. The type-info annotation
 * makes this class its own default.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ContentItem

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = WebModule::class)
class WebModule : Module() {
    var id: String? = null
        private set
    var url: String? = null
        private set
    var items: MutableList<ContentItem>? = null
        private set
}
