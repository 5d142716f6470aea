/*
 * Helpers that write into string-keyed metadata maps, either skipping nulls and false flags or
 * storing "NA" in place of null.
 */
package com.sky.core.player.sdk.addon.conviva

// Extension functions
fun MutableMap<String, Any?>.putUnlessNull(key: String, value: Any?): Any? =
    if (value != null) this.put(key, value) else null

/**
 * Writes only when value is true; null or false leave the map untouched and return null.
 */
fun MutableMap<String, Any?>.putIfTrue(key: String, value: Boolean?): Any? =
    value?.takeIf { it }?.let { put(key, value) }

fun MutableMap<String, Any?>.putAndDefaultToNA(key: String, value: Any?): Any? =
    this.put(key, value ?: "NA")

fun MutableMap<String, Any?>.putAllAndDefaultToNA(from: Map<String, Any?>) {
    for ((key, value) in from) {
        putAndDefaultToNA(key, value ?: "NA")
    }
}
