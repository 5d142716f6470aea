/*
 * Models a mezzanine file from its attribute map; construction fails when the delivery attribute
 * is absent or unrecognised, because Delivery.fromString throws instead of defaulting.
 */
package com.solroria.videoadvertising.vast.models

class VastMezzanineFile(attributeList: HashMap<String, String>) {
    var uri: String? = null
    val id: String? = attributeList[Attributes.Id.key]
    val delivery: Delivery = Delivery.fromString(attributeList[Attributes.Delivery.key])
    /**
     * Type and dimensions default to empty strings, while the remaining attributes stay null when
     * absent.
     */
    val type: String = attributeList[Attributes.Type.key] ?: ""
    val width: String = attributeList[Attributes.Width.key] ?: ""
    val height: String = attributeList[Attributes.Height.key] ?: ""
    val codec: String? = attributeList[Attributes.Codec.key]
    val fileSize: String? = attributeList[Attributes.FileSize.key]
    val mediaType: String? = attributeList[Attributes.MediaType.key]

    enum class Elements(val elementName : String) {
        Mezzanine("Mezzanine")
    }

    enum class Attributes(val key : String) {
        Delivery("delivery"),
        Type("type"),
        Width("width"),
        Height("height"),
        Codec("codec"),
        Id("id"),
        FileSize("fileSize"),
        MediaType("mediaType")
    }

    enum class Delivery {
        Progressive,
        Streaming;

        companion object {
            /**
             * Matching ignores case, so "Streaming" and "STREAMING" both give Streaming; null or
             * any other text throws IllegalArgumentException that names the value.
             */
            fun fromString(str: String?): Delivery {
                return when (str?.lowercase()) {
                    "progressive" -> Progressive
                    "streaming" -> Streaming
                    else -> throw IllegalArgumentException("Unknown VastMezzanineFile.Delivery: $str")
                }
            }
        }
    }
}
