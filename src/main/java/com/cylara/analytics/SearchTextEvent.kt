/*
 * A Search event, sent under the caller's event name, carrying the search term entered.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class SearchTextEvent(name: MParticleEventName, searchTerm: String) : Event(name, MParticle.EventType.Search) {
    init {
        info[MParticleKey.SEARCH_TERM.value] = searchTerm
    }
}
