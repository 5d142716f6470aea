/*
 * Pairs an ad type with an ad source as a value that is compared by both fields; livePrerollAdOrigin
 * builds a new AdOrigin of type CSAI from source VAM on every call.
 */
package com.sky.core.player.addon.common.ads

class AdOrigin(val type: AdType, val source: AdSource) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdOrigin) return false

        if (type != other.type) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // Combines both hashes with multiplier 31, consistent with equals, so equal origins hash
        // alike.
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdOrigin(type=$type, source=$source)"
    }
}

/** @return an [AdOrigin] with predefined type and source for pre-rolled live ads. */
fun livePrerollAdOrigin(): AdOrigin = AdOrigin(AdType.CSAI, AdSource.VAM)
