/*
 * Receives audio and caption language choices the player listener wants applied.
 */
package com.solroria.adinsertion.components

interface REPlayerDelegate {
    fun audioLanguageSelected(selectedAudioLanguage: String)
    fun ccLanguageSelected(selectedCCLanguage: String)
}
