/*
 * Models one media file: every attribute is read from the map once at construction, and only uri
 * is assigned later. Required attributes default to empty strings when absent, while optional ones
 * stay null.
 */
package com.solroria.videoadvertising.vast.models

class VastMediaFile(attributeList: HashMap<String, String>) {
    var uri: String? = null

    // Required
    val delivery: String = attributeList[Attributes.Delivery.key] ?: ""
    val type: String = attributeList[Attributes.Type.key] ?: ""
    val width: String = attributeList[Attributes.Width.key] ?: ""
    val height: String = attributeList[Attributes.Height.key] ?: ""

    // Optional
    val codec: String? = attributeList[Attributes.Codec.key]
    val id: String? = attributeList[Attributes.Id.key]
    /**
     * The bitrate values go through toInt, so an absent attribute gives null but a non-integer
     * value throws NumberFormatException during construction.
     */
    val bitrate: Int? = attributeList[Attributes.Bitrate.key]?.toInt()
    val minBitrate: Int? = attributeList[Attributes.MinBitrate.key]?.toInt()
    val maxBitrate: Int? = attributeList[Attributes.MaxBitrate.key]?.toInt()
    /**
     * toBoolean is true only for "true" in any letter case; any other present value gives false.
     */
    val scalable: Boolean? = attributeList[Attributes.Scalable.key]?.toBoolean()
    val maintainAspectRatio: Boolean? = attributeList[Attributes.MaintainAspectRatio.key]?.toBoolean()
    val apiFramework: String? = attributeList[Attributes.ApiFramework.key]

    enum class Elements(val elementName : String) {
        MediaFile("MediaFile")
    }

    enum class Attributes(val key: String) {
        Delivery("delivery"),
        Width("width"),
        Height("height"),
        Id("id"),
        Type("type"),
        Codec("codec"),
        Bitrate("bitrate"),
        MinBitrate("minBitrate"),
        MaxBitrate("maxBitrate"),
        Scalable("scalable"),
        MaintainAspectRatio("maintainAspectRatio"),
        ApiFramework("apiFramework")
    }
}
