/*
 * Models one icon fallback image: width and height are read from the attribute map at
 * construction, while alt text and the static resource are assigned afterwards.
 */
package com.solroria.videoadvertising.vast.models

class VastIconFallbackImage(attributeList: HashMap<String, String>) {

    /**
     * A missing width or height becomes an empty string, never null.
     */
    val width : String = attributeList[Attributes.Width.key] ?: ""
    val height : String = attributeList[Attributes.Height.key] ?: ""
    var altText : String? = null
    var staticResource : VastStaticResource? = null

    enum class Elements(val elementName : String) {
        IconClickFallbackImage("IconClickFallbackImage"),
        AltText("AltText")
    }

    enum class Attributes(val key: String) {
        Width("width"),
        Height("height")
    }

}
