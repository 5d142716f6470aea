/*
 * Holds a live video item's settings as nullable fields that Jackson fills from JSON, adding
 * badge, headline, dek, image and sound flags to Video.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.serialization.Serializable

/**
 * When the JSON carries no type id, Jackson builds a LiveVideo.
 */
@JsonTypeInfo(defaultImpl = LiveVideo::class, use = JsonTypeInfo.Id.NAME)
@Serializable
class LiveVideo: Video() {
    var serviceKey: String? = null
    var autoplay: Boolean? = null
    @JsonProperty("showLiveBadge")
    var showLiveBadge: Boolean? = null
    @JsonProperty("showHeadline")
    var showHeadline: Boolean? = null
    @JsonProperty("showDek")
    var showDek: Boolean? = null
    /**
     * Any of these alternate keys fills this field on read, but Jackson writes it only as
     * headlineOrBadgeLink.
     */
    @JsonAlias("headlineLink", "badgeLink", "headlineOrBadgeUrl", "headlineOrBadgeURL", "headlineOrBadgeLinkUrl", "headlineOrBadgeLinkURL", "link")
    @JsonProperty("headlineOrBadgeLink")
    var headlineOrBadgeLink: String? = null
    @JsonProperty("dek")
    var dek: String? = null
    /**
     * Either teaseImage or teaseImageUrl fills this field.
     */
    @JsonAlias("teaseImage")
    @JsonProperty("teaseImageUrl")
    var teaseImageUrl: String? = null
    @JsonProperty("mute")
    var mute: Boolean? = null

    @JsonProperty("muted")
    var muted: Boolean? = null

    @JsonProperty("isAuth")
    var isAuth: Boolean? = null
    @JsonProperty("showLogo")
    var showLogo: Boolean? = null
}
