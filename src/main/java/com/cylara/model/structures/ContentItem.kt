/*
 * Defines the polymorphic base for feed items that Jackson builds from JSON, choosing Story, Video,
 * Slideshow or Playmaker from the value of the "type" property. Every field is nullable and starts
 * as null, so a key missing from the JSON leaves its field null. Subclasses add their own fields. The
 * nested AlternateTeases carries the ASPECT_1X1 tease that tease1x1 prefers over the plain tease.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.databind.annotation.NoClass
import java.util.Date

/**
 * The "type" value picks the subclass: "article" maps to Story, "video" to Video, "slideshow"
 * to Slideshow and "playmaker" to Playmaker (a live video). Items whose type is missing or
 * unlisted are given NoClass as defaultImpl.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type",
    defaultImpl = NoClass::class
)
@JsonSubTypes(
    JsonSubTypes.Type(value = Story::class, name = "article"),
    JsonSubTypes.Type(value = Video::class, name = "video"),
    JsonSubTypes.Type(value = Slideshow::class, name = "slideshow"),
    JsonSubTypes.Type(value = Playmaker::class, name = "playmaker")
)
abstract class ContentItem {
    var url: String? = null
    var headline: String? = null
    var imageURL: ImageURL? = null
    var published: Date? = null
    var author: String? = null
    var tease: String? = null
    var summary: String? = null
    var label: String? = null
    var id: String? = null
    var breaking: Boolean? = null
    var opinion: Boolean? = null
    val tracking: Analytics? = null

    @JsonProperty("isLocal")
    var isLocal: Boolean? = null

    @JsonProperty("isUpdated")
    var isUpdated: Boolean? = null
    open val accessibilityType: String = ""
    val alternateTeases: AlternateTeases? = null
    val showEyebrow: Boolean? = null
    val showRedLabel: Boolean? = null
    val showTimestamp: Boolean? = null
    val relatedContent: List<ContentItem?>? = null

    /**
     * Prefers the square alternate tease and falls back to the plain tease, so an item without
     * alternateTeases or ASPECT_1X1 returns tease, which may itself be null.
     */
    val tease1x1: String?
        get() = if (alternateTeases?.aspect1x1 != null) alternateTeases.aspect1x1 else tease

    class AlternateTeases {
        @JsonProperty("ASPECT_1X1")
        val aspect1x1: String? = null
    }
}
