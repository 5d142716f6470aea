/*
 * Hero block holding an id, one content item and a layout subType. The subType enum maps JSON
 * strings such as "1x1" or "noimage" to constants. The type-info annotation names this class as
 * its own default implementation.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ContentItem

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = HeroModule::class)
class HeroModule : Module() {
    var id: String? = null
        private set

    /**
     * Stays UNDEFINED when the JSON carries no subType.
     */
    val subType: SubType = SubType.UNDEFINED

    var item: ContentItem? = null
        private set

    enum class SubType {
        @JsonProperty("1x1")
        SQUARE_1X1,

        @JsonProperty("2x1above")
        ABOVE_2X1,

        @JsonProperty("2x1below")
        BELOW_2X1,

        @JsonProperty("noimage")
        NO_IMAGE,

        /**
         * Jackson falls back to this constant for unknown strings only when its
         * read-unknown-enum-as-default feature is enabled.
         */
        @JsonEnumDefaultValue
        UNDEFINED
    }
}
