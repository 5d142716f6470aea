/*
 * Reads the current audio-language list from availableAudioLangsChannel. When that value is
 * non-null, it reports the list through a LanguagesLoadedEvent; when it is null, it does nothing.
 */
package com.solroria.main

import com.solroria.main.events.LanguagesLoadedEvent

internal fun AdSupportedPlayer.handleAudioLanguages(languages: List<Language>?) {
    this.availableAudioLangsChannel.value?.let {
        onLanguagesLoadedDefined(LanguagesLoadedEvent.create(this.availableAudioLangsChannel.value, it))
    }
}
