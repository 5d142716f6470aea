/*
 * Holds a bit string as text and reads numbers from it. valueOfBase64 turns each decoded byte into
 * eight binary characters. Parser walks the string from first character to last, cutting fields
 * with bitsAt and reading each one with its first bit most significant. A parser's only state is
 * its index, so fields must be read in order.
 */
package com.sky.core.player.sdk.addon.scte35Parser.data

import com.sky.core.player.sdk.addon.scte35Parser.Base64Decoder

/**
 * A bit field
 *
 * @param binaryString  the string of bits comprising the field
 * @constructor Creates a bit field
 */
 class BitField(binaryString: String) {
    private var value: String
    private var numBits: Int
    /**
     * Bit 0 is the last character: for "100", bitAt(2) is true and bitAt(0) is false, and indices
     * outside 0 until numBits throw.
     */
    fun bitAt(i: Int): Boolean {
        if (i >= 0 && i < numBits) {
            return value[numBits - i - 1] == '1'
        }
        throw IndexOutOfBoundsException()
    }

    /**
     * Positions count from the right, with start inclusive and end exclusive, so on "110100"
     * bitsAt(2, 5) takes substring(1, 4), "101"; equal indices throw IllegalArgumentException.
     */
    fun bitsAt(start: Int, end: Int): BitField {
        if (start >= 0 && start <= numBits && end >= 0 && end <= numBits) {
            if (end > start) {
                return BitField(
                    value.substring(
                        numBits - end,
                        numBits - start,
                    ),
                )
            }
            throw IllegalArgumentException("End index must be after start index.")
        }
        throw IndexOutOfBoundsException()
    }

    fun value(): String {
        return value
    }

    /**
     * Only the last 64 characters are read, and each '1' sets the bit given by its distance from
     * the end.
     */
    fun longValue(): Long {
        var count = 0
        var ans: Long = 0
        val reversedTrimmed = value.reversed()
        for (c in reversedTrimmed) {
            if (count <= 63) {
                if (c == '1') {
                    ans = ans or (LSB_BITMASK shl count)
                }
            } else {
                break
            }
            count++
        }
        return ans
    }

    fun parser(): Parser {
        return Parser(this)
    }

    override fun toString(): String {
        return value
    }

    companion object {
        fun valueOfBinary(binary: String): BitField {
            return BitField(binary)
        }

        fun valueOfBase64(
            base64: String,
            decoder: Base64Decoder,
        ): BitField {
            val scte35 = StringBuilder()
            for (c in decoder.decode(base64)) {
                // Masking with 0xFF keeps the low byte, and toString(2) drops leading zeros, so a
                // code of 5 gives "101" and is padded to "00000101" to keep every byte 8 bits
                // wide.
                var binaryForHex = c.code.and(0xFF).toString(2)
                val zerosToAdd = 8 - binaryForHex.length
                if (zerosToAdd > 0) {
                    binaryForHex = "0".repeat(zerosToAdd) + binaryForHex
                }
                scte35.append(binaryForHex)
            }
            return valueOfBinary(scte35.toString())
        }

        private val HEX_CHARS_MAP =
            mapOf(
                '0' to "0000",
                '1' to "0001",
                '2' to "0010",
                '3' to "0011",
                '4' to "0100",
                '5' to "0101",
                '6' to "0110",
                '7' to "0111",
                '8' to "1000",
                '9' to "1001",
                'A' to "1010",
                'B' to "1011",
                'C' to "1100",
                'D' to "1101",
                'E' to "1110",
                'F' to "1111",
            )
        /**
         * A Long mask keeps shifts in 64-bit range, since an Int shift uses only the low five bits
         * of its count.
         */
        private val LSB_BITMASK: Long = 1
    }

    inner class Parser(private val bitField: BitField) {
        private var index: Int

        init {
            // Starting at the length means the first read takes the leftmost characters.
            index = this.bitField.toString().length
        }

        fun nextBoolean(): Boolean {

            // The pre-decrement makes the first call read bit length-1, which bitAt maps to the
            // first character.
            return bitField.bitAt(--index)
        }

        fun nextByte(): Byte {
            var count = 0
            var ans = 0
            val reversedTrimmed = nextBits(8).value().reversed()
            for (c in reversedTrimmed) {
                if (c == '1') {
                    ans = ans or (1 shl count)
                }
                count++
            }
            return ans.toByte()
        }

        fun nextBits(bitCount: Int): BitField {
            // On "1010" with index 4, nextBits(2) calls bitsAt(2, 4) and returns "10", leaving
            // index at 2; asking for more bits than remain throws before index moves.
            val ans = bitField.bitsAt(index - bitCount, index)
            index -= bitCount
            return ans
        }

        fun nextInt(bitCount: Int): Int {
            var count = 0
            var ans = 0
            val reversedTrimmed = nextBits(bitCount).value().reversed()
            for (c in reversedTrimmed) {
                if (c == '1') {
                    ans = ans or (1 shl count)
                }
                count++
            }
            return ans
        }

        fun nextLong(bitCount: Int): Long {
            var count = 0
            var ans: Long = 0
            val reversedTrimmed = nextBits(bitCount).value().reversed()
            for (c in reversedTrimmed) {
                if (c == '1') {
                    ans = ans or (LSB_BITMASK shl count)
                }
                count++
            }
            return ans
        }
    }

    init {
        // numBits caches the length; no method writes either field after construction.
        value = binaryString
        numBits = binaryString.length
    }
}
