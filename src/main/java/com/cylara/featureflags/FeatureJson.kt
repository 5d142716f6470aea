/*
 * toString yields the stored JSON unchanged, so string templates and logs print the raw text.
 */
package com.cylara.featureflags

/**
 * Holds a feature's JSON text together with the type it deserializes to.
 */
class FeatureJson<T> (val deserializeType: Class<T>, private val jsonString: String) {
    override fun toString(): String {
        return jsonString
    }
}
