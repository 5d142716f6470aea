/*
 * Deserialized module that holds a list of videos along with header, headline and looping flags,
 * and resolves its branding tag into branding data when that data is read.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.Video

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = VerticalVideoModule::class)
class VerticalVideoModule : Module() {
    var id: String? = null
    var header: String? = null
    var branding: String? = null

    /**
     * Recomputed on every read from the shared model store's branding config, so it follows that
     * config's current state; it is null whenever branding is null.
     */
    val brandingData: BrandingData?
        get() = branding?.let { AppModule.modelStore.brandingConfig.getBrandingByTag(it) }

    var eyebrow: String? = null
    var headline: String? = null
    var url: String? = null

    var videos: List<Video>? = null
    var showContentHeadline: Boolean? = null
    var loopCurrentVideo: Boolean? = null
}
