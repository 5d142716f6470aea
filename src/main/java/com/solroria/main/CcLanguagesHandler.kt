/*
 * Reads the current closed-caption language list from availableCCLangsChannel. When that value is
 * non-null, it reports the list through a LanguagesLoadedEvent.
 */
package com.solroria.main

import com.solroria.main.events.LanguagesLoadedEvent

internal fun AdSupportedPlayer.handleCcLanguages(languages: List<Language>?) {
    this.availableCCLangsChannel.value?.let {
        onLanguagesLoadedDefined(LanguagesLoadedEvent.create(this.availableCCLangsChannel.value, it))
    }
}
