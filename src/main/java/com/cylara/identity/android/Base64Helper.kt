/*
 * Decodes Base64 text by turning each character into a six-bit string, joining the bits and
 * reading them back eight at a time as characters. Any failure, such as a character outside the
 * alphabet, gives null instead of an exception.
 */
package com.cylara.identity.android

import kotlin.text.chunked

/**
 * Helper to deal with Base64 decoding.
 */
object Base64Helper {
    private val conversionMap = mutableListOf<Char>().apply {
        (65..90).forEach { add(it.toChar()) }
        (97..122).forEach { add(it.toChar()) }
        (48..57).forEach { add(it.toChar()) }
        add('+')
        add('/')
    }

    /**
     * Decodes a Base64 string and returns the result in ASCII encoding.
     * It returns null in case of failure.
     */
    fun decode(base64String: String): String? {
        return try { decodeBase64ToAscii(base64String.removePadding()) } catch (_: Exception) { null }
    }

    private fun decodeBase64ToAscii(base64String: String): String {
        // For "TQ", T (index 19) gives 010011 and Q (16) gives 010000; the first eight bits
        // 01001101 become 77, 'M', and the leftover 0000 is dropped.
        val binary = base64String.fold("") { acc, char -> acc + char.base64CharToBinary() }
        return binary.chunked(8).mapNotNull {
            if (it.length == 8) { it.binaryToAsciiChar() } else { null }
        }.toCharArray().concatToString()
    }

    private fun Char.base64CharToBinary(): String {
        val index = conversionMap.indexOf(this)

        if (index == -1) throw Base64Exception()

        return index.toBinary()
    }

    private fun String.binaryToAsciiChar() = toInt().toDecimal().toChar()

    private fun String.removePadding() = reversed().dropWhile { it == '=' }.reversed()
}
