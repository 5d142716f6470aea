/*
 * A Navigation event for an exit link, carrying the link's URL as an attribute.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class ExitLinkEvent(url: String) : Event(MParticleEventName.EXIT_LINK, MParticle.EventType.Navigation) {
    init {
        info[MParticleKey.EXIT_LINK.value] = url
    }
}
