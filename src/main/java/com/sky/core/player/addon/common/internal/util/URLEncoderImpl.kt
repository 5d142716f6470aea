/*
 * URL-encodes request parameters: a map becomes "key=value" pairs joined by "&", keys and values
 * encoded as UTF-8 (a space as %20), except the values of the given pre-encoded keys, which are
 * passed as they are.
 */
package com.sky.core.player.addon.common.internal.util

internal class URLEncoderImpl : URLEncoder {
    override fun mapToEncodeString(map: Map<*, *>, preEncodedKeys: Array<String>): String =
        map.entries.joinToString("&") { (key, value) ->
            val name = key.toString()
            val text = value?.toString().orEmpty()
            "${encodeString(name)}=${if (name in preEncodedKeys) text else encodeString(text)}"
        }

    override fun encodeString(value: String): String =
        java.net.URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")
}
