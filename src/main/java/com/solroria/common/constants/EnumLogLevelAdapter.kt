/*
 * Moshi adapter storing a LogLevel as its ordinal; reading a number outside 0 to 4 gives null
 * instead of an error.
 */
package com.solroria.common.constants

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class EnumLogLevelAdapter {

    @ToJson
    fun toJson(enum: LogLevel): Int {
        return enum.ordinal
    }

    @FromJson
    fun fromJson(value: Int): LogLevel? {
        return LogLevel.fromOrdinal(value)
    }

}
