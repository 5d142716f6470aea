/*
 * Story subtype of ContentItem for Jackson, where a missing type id falls back to Story. subType
 * maps the JSON strings "live" and "liveBlog".
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Story::class)
class Story : ContentItem() {
    var external: Boolean? = null
        private set
    var branding: String? = null
        private set
    var subType: SubType? = null
        private set

    enum class SubType {
        @JsonProperty("live")
        LIVE,

        @JsonProperty("liveBlog")
        LIVE_BLOG
    }
}
