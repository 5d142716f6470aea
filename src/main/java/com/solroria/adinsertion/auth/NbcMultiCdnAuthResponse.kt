/*
 * Parses a JSON object whose keys are CDN names and whose values are arrays of asset objects into
 * a map, then answers lookups by CDN name. tokenizedUrl finds the asset whose source URL matches
 * the given one, ignoring surrounding whitespace, and falls back to the trimmed source URL when
 * nothing matches.
 */
package com.solroria.adinsertion.auth

import com.google.gson.JsonParser

class NbcMultiCdnAuthResponse(json: String) {
    private val cdnMap = HashMap<String, List<MultiCdnAuthResponseAsset>>()

    init {

        val jsonObject = JsonParser().parse(json).asJsonObject

        jsonObject
            .keySet()
            .forEach {
                // Each value must be an array, and each entry must carry token, tokenizedUrl and
                // sourceUrl strings; a missing field makes the constructor throw.
                val cdnArray = jsonObject[it].asJsonArray
                val cdnAssets = ArrayList<MultiCdnAuthResponseAsset>()

                cdnArray.forEach {
                    val asset = it.asJsonObject
                    val token = asset["token"].asString
                    val tokenizedUrl = asset["tokenizedUrl"].asString
                    val sourceUrl = asset["sourceUrl"].asString

                    cdnAssets.add(MultiCdnAuthResponseAsset(token, tokenizedUrl, sourceUrl))
                }

                cdnMap[it] = cdnAssets
            }


    }

    fun getCdn(cdn: String): List<MultiCdnAuthResponseAsset> {
        // An unknown CDN yields a new empty list rather than null.
        return cdnMap[cdn] ?: ArrayList()
    }

    fun tokenizedUrl(cdn: String, sourceUrl: String): String {
        cdnMap[cdn]?.let {
            it.firstOrNull {
                it.sourceUrl.trim() == sourceUrl.trim()
            }.apply {
                // Example: a stored sourceUrl " a.m3u8" matches the query "a.m3u8 ", so that
                // asset's tokenizedUrl is returned.
                return this?.tokenizedUrl ?: sourceUrl.trim()
            }
        }

        return sourceUrl.trim()
    }

}
