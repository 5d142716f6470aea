package com.cylara.analytics

import androidx.compose.runtime.internal.StabilityInferred
import com.mparticle.MPEvent
import com.mparticle.MParticle

/**
 * Base event class from which all Event instances must inherit.
 * An Event is responsible for performing a structured Analytics Event.
 * All such sub-classes should descend from this.
 *
 * @property name the event's analytic name
 * @property type the event's type
 * @property info context parameters for the event
 */
@StabilityInferred(parameters = 0)
abstract class Event(
    var name: MParticleEventName,
    var type: MParticle.EventType,
    var info: HashMap<String, String> = hashMapOf()
) {
    /**
     * Put the event data through mParticle for dispatch.
     */
    @Suppress("LongMethod")
    open fun logEvent() {
        // Global values override any same-named keys already in info, and info itself is modified
        // in place.
        info.apply {
            // Add global data as info values
            putAll(MParticleGlobalData.getAllNonNull())
        }

        val msg = MPEvent.Builder(name.value, type)
            .info(info)
            .build()

        // Silently skipped when mParticle has not been started, since getInstance may return null.
        MParticle.getInstance()?.logEvent(msg)
    }
}
