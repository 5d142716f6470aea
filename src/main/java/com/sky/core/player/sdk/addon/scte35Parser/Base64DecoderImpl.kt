/*
 * Decodes a Base64 SCTE-35 cue into a string with one character per byte (0-255), which
 * BitField reads bit by bit.
 */
package com.sky.core.player.sdk.addon.scte35Parser

class Base64DecoderImpl : Base64Decoder {
    override fun decode(encoded: String): String =
        String(java.util.Base64.getMimeDecoder().decode(encoded.trim()), Charsets.ISO_8859_1)
}
