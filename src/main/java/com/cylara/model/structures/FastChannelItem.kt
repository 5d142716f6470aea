/*
 * Content item for one fast channel, with light and dark logo URLs, a web URL and an accessibility
 * label; it is readable by both Jackson and kotlinx.serialization.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = FastChannelItem::class)
@Serializable
class FastChannelItem : ContentItem() {
    var lightLogoUrl: String? = null
    var darkLogoUrl: String? = null
    var webUrl: String? = null
    var accessibilityLabel: String? = null
}
