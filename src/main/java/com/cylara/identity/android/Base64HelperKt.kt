@file:JvmName("Base64HelperKt")

package com.cylara.identity.android

import kotlin.math.pow

/**
 * Padding to six digits keeps every Base64 symbol the same width, e.g. 5 becomes "000101".
 */
internal fun Int.toBinary(): String {
    return toString(2).padStart(6, '0')
}

/**
 * Reads the decimal digits of this number as binary digits and returns their value.
 */
internal fun Int.toDecimal(): Int {
    // Negative input is rejected because its digits cannot be read as bits.
    if (this < 0) throw Base64Exception()

    var value = this
    var decimal = 0
    var counter = 0

    do {
        val remainder = value % 10
        value /= 10
        // Digit k from the right is weighted 2^k, e.g. 1010 gives 0+2+0+8 = 10.
        decimal += remainder * 2.0.pow(counter++).toInt()
    } while (value != 0)

    return decimal
}
