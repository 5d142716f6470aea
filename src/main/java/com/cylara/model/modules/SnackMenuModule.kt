/*
 * Snack menu block holding a type string, a header, a branding tag and a mutable list of
 * SnackItem. The class is open, and brandingData resolves the tag through the shared model store.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = SnackMenuModule::class)
open class SnackMenuModule : Module() {
    var type: String? = null
        private set
    var header: String? = null
        private set
    var branding: String? = null
        private set
    var items: MutableList<SnackItem>? = null
        private set

    /**
     * Null when branding is null or no brandingConfig is loaded. It is recomputed on every access.
     */
    val brandingData: BrandingData?
        get() = branding?.let { AppModule.modelStore.brandingConfig?.getBrandingByTag(it) }
}
