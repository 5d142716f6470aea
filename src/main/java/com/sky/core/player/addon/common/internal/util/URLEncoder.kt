/*
 * Contract for URL-encoding single strings and whole maps, where some keys may already be encoded.
 */
package com.sky.core.player.addon.common.internal.util

internal interface URLEncoder {
    fun mapToEncodeString(map: Map<*, *>, preEncodedKeys: Array<String> = emptyArray()): String
    fun encodeString(value: String): String
}
