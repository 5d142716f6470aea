/*
 * Shortcuts block holding a header, a layout subType, a branding tag and a list of ShortcutItem
 * rather than content items. The branding tag is resolved lazily against the shared model store.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = ShortcutsModule::class)
open class ShortcutsModule : Module() {
    var header: String? = null
        private set

    val subType: SubType = SubType.UNDEFINED

    var branding: String? = null
        private set

    var items: MutableList<ShortcutItem>? = null
        private set

    /**
     * Returns null for a null tag or a missing brandingConfig. It is not cached, so each read
     * repeats the lookup.
     */
    val brandingData: BrandingData?
        get() = branding?.let { AppModule.modelStore.brandingConfig?.getBrandingByTag(it) }

    /**
     * The JSON strings "small", "textonly" and "large" map here, and UNDEFINED is the marked
     * fallback.
     */
    enum class SubType {
        @JsonProperty("small")
        SMALL,

        @JsonProperty("textonly")
        TEXT_ONLY,

        @JsonProperty("large")
        LARGE,

        @JsonEnumDefaultValue
        UNDEFINED
    }
}
