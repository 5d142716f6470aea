/*
 * Logs a chosen location, storing the page location under the location key.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class SelectLocationEvent(pageLocation: String) : Event(MParticleEventName.SELECT_LOCATION, MParticle.EventType.Other) {
    init {
        info[MParticleKey.LOCATION.value] = pageLocation
    }
}
