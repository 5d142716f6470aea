/*
 * Local section data: an id, a header, a free-form type string and a mutable list of content
 * items. The type-info annotation names this class as its own default implementation.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ContentItem

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = LocalSectionModule::class)
class LocalSectionModule : Module() {
    var id: String? = null
        private set
    var header: String? = null
        private set
    var type: String? = null
        private set
    var items: MutableList<ContentItem>? = null
        private set
}
