/*
 * A serializable MediaTailor ad extension whose parsed form is built when the object is created.
 * The type is checked first, then the content is wrapped in a Creative element carrying that type.
 * The result is handed to the FreeWheel extension parser.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import util.xml.Xml

/**
 * Representation of an extension in the format returned by MediaTailor. I.e.:
 * ```
 * {
 *     "type": "FreeWheel", // Optional. Values currently seen: ["FreeWheel", "AdVerifications"]
 *     "content": "<content string>"
 * },
 * ```
 */
@Serializable
internal data class Extension(
    val content: String,
    val type: String? = null
) {
    companion object {

        /**
         * Only these type values are parsed. A null or other type leaves parsedExtension null.
         */
        private val VALID_TYPES = listOf("FreeWheel", "AdVerifications")
    }

    @Transient
    val parsedExtension = try {
        type
            .takeIf { it in VALID_TYPES }
            ?.let { type ->
                FreewheelParserImpl.ExtensionParser(Xml("<Creative type=\"$type\">$content</Creative>")).parse()
            }
    } catch (e: Exception) {
        // Malformed XML, or any other failure in the parser, yields null instead of failing object
        // creation.
        null
    }
}
