package com.cylara.push

import com.cylara.injection.AppModule
import com.urbanairship.UAirship

/**
 * The Airship tags this device is subscribed to. A change is announced on the event bus as a
 * [SubscriptionChangeEvent] so the debug settings can refresh the list they show.
 */
class PushTagManager {
    class SubscriptionChangeEvent

    private val tags = linkedSetOf<String>()

    val subscribedTags: Set<String>
        get() = synchronized(tags) { tags.toSet() }

    fun setSubscribed(tag: String, subscribed: Boolean) {
        val changed = synchronized(tags) { if (subscribed) tags.add(tag) else tags.remove(tag) }
        if (changed) AppModule.eventBus.post(SubscriptionChangeEvent())
    }

    /** The channel the tags belong to: null until Airship has taken off. */
    val channelId: String?
        get() = if (UAirship.isFlying()) UAirship.shared().channel.id else null
}
