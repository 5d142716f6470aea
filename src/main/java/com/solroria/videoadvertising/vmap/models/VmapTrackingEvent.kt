/*
 * Models one tracking entry. Its event type is parsed at construction, and its URL stays null
 * until set.
 */
package com.solroria.videoadvertising.vmap.models

import java.util.HashMap

class VmapTrackingEvent (attributeList: HashMap<String, String>) {

    var url: String? = null

    /**
     * A missing or unknown event throws IllegalArgumentException.
     */
    val event: Type = Type.fromString(attributeList[Attributes.Event.key])

    enum class Type {
        BreakStart,
        BreakEnd,
        Error;

        companion object {
            /**
             * Matching ignores case, so "breakStart" lowercases to "breakstart" and gives
             * BreakStart.
             */
            fun fromString (str: String?)= when (str?.lowercase())
            {
                "breakstart" -> BreakStart
                "breakend" -> BreakEnd
                "error" -> Error
                else -> throw IllegalArgumentException("Unknown VmapTrackingEvent.Type: $str")
            }
        }
    }

    enum class Elements (val elementName: String) {
        TrackingEvents ("vmap:TrackingEvents"),
        Tracking ("vmap:Tracking")
    }

    enum class Attributes (val key: String) {
        Event ("event")
    }
}
