package com.solroria.androidadinsertion.model

/**
 *  stores parsed audio tracks, choose audio track and choose cc track
 *    @param audioLang a Pair containing parsed audio languages
 *    @param ccLang a Pair containing parsed cc languages
 *
 */
class LanguageSelections (
    val audioLang: Pair<String?>?,
    @get:JvmName("getCCLang")
    val ccLang: Pair<String?>?
) {
    /**
     * A null track prints as "null", so both missing gives "null null".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(audioLang?.toString())
            .append(" ")
            .append(ccLang?.toString())
        return builder.toString()
    }
}
