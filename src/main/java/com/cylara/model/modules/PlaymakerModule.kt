/*
 * Holds a "Playmaker" module: one ContentItem with header, tease and a preview string.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ContentItem

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = PlaymakerModule::class)
class PlaymakerModule : Module() {

    var header: String? = null
        private set

    var item: ContentItem? = null
        private set

    /**
     * Unlike the other fields, preview has a public setter, so code outside the class can change
     * it after parsing.
     */
    var preview: String? = null

    var tease: String? = null
        private set
}
