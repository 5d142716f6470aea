/*
 * Converts BigDecimal values to and from JSON strings through Moshi, keeping exact decimal digits.
 */
package com.solroria.common.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigDecimal

class BigDecimalAdapter {
    @FromJson fun fromJson(string: String): BigDecimal {
        // Non-numeric text throws NumberFormatException.
        return BigDecimal(string)
    }

    @ToJson fun toJson(value: BigDecimal): String {
        return value.toString()
    }
}
