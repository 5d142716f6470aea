/*
 * The zip-code selection event, of type Other, carrying the caller's page location under the
 * location key.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class SelectZipCodeEvent(pageLocation: String) : Event(MParticleEventName.SELECT_ZIPCODE, MParticle.EventType.Other) {
    init {
        info[MParticleKey.LOCATION.value] = pageLocation
    }
}
