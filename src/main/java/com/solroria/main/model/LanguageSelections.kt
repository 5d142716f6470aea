/*
 * Holds optional audio and caption language pairs, printed with a space between them and "null"
 * for any that is missing.
 */
package com.solroria.main.model

class LanguageSelections(val audioLang: Pair<String>?, @get:JvmName("getCCLang") val ccLang: Pair<String>?) {
    override fun toString(): String {
        return "${audioLang?.toString()} ${ccLang?.toString()}"
    }
}
