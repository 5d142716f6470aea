/*
 * Moshi adapter that stores an AdLevel as its ordinal and reads it back through
 * AdLevel.fromOrdinal, so unknown numbers become ALL.
 */
package com.solroria.common.constants

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AdLevelAdapter {

    @ToJson
    fun toJson(adLevel: AdLevel): Int = adLevel.ordinal

    @FromJson
    fun fromJson(value: Int): AdLevel = AdLevel.fromOrdinal(value)

}
