package com.cylara.identity.mparticle.events

import com.cylara.identity.mparticle.EventType

/** One analytics event: its name, category and attributes (null attributes are not sent). */
internal interface Event {
    val name: String
    val type: EventType
    fun toMap(): Map<String, String?>
}

/** An event that also changes user attributes. */
internal interface EventWithAttributeChange : Event {
    fun attributeChanges(): Map<String, String?>
}
