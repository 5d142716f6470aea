/*
 * Promo block read from JSON: a header, a subType mapped from "medium", "mediumNoImage" or
 * "large", content items and a branding tag. The tag is resolved to BrandingData through the
 * shared model store.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.ContentItem

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = PromoModule::class)
class PromoModule : Module() {
    var header: String? = null
        private set

    val subType: SubType = SubType.UNDEFINED

    var items: MutableList<ContentItem>? = null
        private set

    var branding: String? = null
        private set

    /**
     * Recomputed on every read rather than stored. A null tag, or no brandingConfig in
     * AppModule.modelStore, gives null; otherwise getBrandingByTag decides the result.
     */
    val brandingData: BrandingData?
        get() = branding?.let { AppModule.modelStore.brandingConfig?.getBrandingByTag(it) }

    enum class SubType {
        @JsonProperty("medium")
        MEDIUM,

        @JsonProperty("mediumNoImage")
        MEDIUM_NO_IMAGE,

        @JsonProperty("large")
        LARGE,

        /**
         * Used for unrecognized strings only when Jackson's unknown-enum-default feature is on.
         */
        @JsonEnumDefaultValue
        UNDEFINED
    }
}
