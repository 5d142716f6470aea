/*
 * Defines the analytics event logged when location is switched off.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class LocationOffEvent : Event(MParticleEventName.LOCATION_OFF, MParticle.EventType.Other)
