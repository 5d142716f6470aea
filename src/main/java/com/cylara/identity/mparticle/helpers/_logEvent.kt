package com.cylara.identity.mparticle.helpers

import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.events.Event
import com.cylara.identity.mparticle.events.EventWithAttributeChange

/** Logs [event]; for an event that changes user attributes, the changes are set first. */
internal fun EventLogger.logEvent(event: Event) {
    if (event is EventWithAttributeChange) {
        updateUserAttributes(event.attributeChanges().filterNonNull())
    }
    logEvent(event.name, event.type, event.toMap().filterNonNull())
}

private fun Map<String, String?>.filterNonNull(): Map<String, String> =
    mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
