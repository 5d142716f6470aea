/*
 * Holds an ad configuration read from JSON through Moshi field names: two base URLs, two string
 * maps and slot parameters. It turns either map into a query string. Both public builders go
 * through one private joiner, so global parameters and key-values are formatted the same way. An
 * empty map, or one whose values are all empty, yields an empty string.
 */
package com.solroria.androidadinsertion.model.vam

import com.squareup.moshi.Json

data class VAM (
    /**
     * Base URL to use when the video session is running over ipv4.
     */
    @Json(name="baseUrlIpv4")
    val baseUrlIpv4: String,

    /**
     * Base URL to use when the video session is running over ipv6.
     */
    @Json(name="baseUrlIpv6")
    val baseUrlIpv6: String,

    /**
     * Set of global parameters to use
     */
    @Json(name="globalParameters")
    val globalParameters: Map<String, String>,

    /**
     * Key-value pairs to include as query parameters
     */
    @Json(name="keyValues")
    val keyValues: Map<String, String>,

    /**
     * Slot parameters
     */
    @Json(name="slotParameters")
    val slotParameters: VAMSlotParameters
) {
    /**
     * Builds a query parameters string with global parameters data.
     *
     * @return string with global parameters data
     */
    fun buildGlobalParametersString(): String {
        return buildFromMap(globalParameters)
    }

    /**
     * Builds a query parameters string from key values data.
     *
     * @return string with key values data
     */
    fun buildKeyValuesString(): String {
        return buildFromMap(keyValues)
    }

    // Joins the entries with a non-empty value as "key=value", separated by "&".
    private fun buildFromMap(map: Map<String, String>): String {
        var queryString = ""
        var separator = ""
        for (key in map.keys) {
            // The separator stays empty until a pair has been appended, so the first kept pair has
            // no leading "&"; for example {a=1, b=, c=3} gives "a=1&c=3".
            if (queryString.isNotEmpty()) separator = "&"
            // A key with no value is treated as empty and skipped.
            val value = map[key] ?: ""
            if (value.isNotEmpty()) queryString += "$separator$key=$value"
        }
        return queryString
    }
}
