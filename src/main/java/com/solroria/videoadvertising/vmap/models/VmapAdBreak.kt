/*
 * Models one VMAP ad break. Its attributes are read from the given map at construction, while the
 * ad source, tracking events and extensions start null or empty and are set afterward.
 */
package com.solroria.videoadvertising.vmap.models

import java.util.HashMap

class VmapAdBreak (attributeList: HashMap<String, String>) {

    var adSource: VmapAdSource? = null
    var trackingEvents: Array<VmapTrackingEvent> = arrayOf()
    var extensions: Array<VmapExtension> = arrayOf()

    /**
     * breakId and repeatAfter stay null when absent, but timeOffset falls back to an empty string.
     */
    val breakId: String? = attributeList[Attributes.BreakId.key]
    val repeatAfter: String? = attributeList[Attributes.RepeatAfter.key]
    /**
     * A missing or unrecognized breakType throws IllegalArgumentException, so construction itself
     * fails.
     */
    val breakType: Type = Type.fromString(attributeList[Attributes.BreakType.key])
    val timeOffset: String = attributeList[Attributes.TimeOffset.key] ?: ""

    enum class Type {
        Linear,
        NonLinear,
        Display;

        companion object {
            /**
             * Matching ignores case, so "NonLinear" lowercases to "nonlinear" and gives NonLinear;
             * null reaches the else branch.
             */
            fun fromString (str: String?)= when (str?.lowercase())
            {
                "linear" -> Type.Linear
                "nonlinear" -> Type.NonLinear
                "display" -> Type.Display
                else -> throw IllegalArgumentException("Unknown VmapAdBreak.Type: $str")
            }
        }
    }

    enum class Elements (val elementName: String) {
        AdBreak ("vmap:AdBreak")
    }

    enum class Attributes (val key: String) {
        BreakId ("breakId"),
        BreakType ("breakType"),
        TimeOffset ("timeOffset"),
        RepeatAfter ("repeatAfter")
    }

}
