/*
 * Wraps a prepared info map as an mParticle error event of type Other.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class ErrorEvent(info: HashMap<String, String>) : Event(MParticleEventName.ERROR, MParticle.EventType.Other, info)
