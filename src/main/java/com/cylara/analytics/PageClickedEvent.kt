/*
 * Builds a navigation-type analytics event that records the given click type under the click-type
 * key.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class PageClickedEvent(clickType: String) : Event(MParticleEventName.PAGE_CLICKED, MParticle.EventType.Navigation) {
    init {
        info[MParticleKey.CLICK_TYPE.value] = clickType
    }
}
