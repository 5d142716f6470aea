/*
 * Reports an email subscription to mParticle, with the address as an attribute.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class EmailSubscribedEvent(email: String) : Event(MParticleEventName.EMAIL_SUBSCRIBED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.EMAIL.value] = email
    }
}
