/*
 * An mParticle event of type Other marking the app's launch, adding no attributes of its own.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class AppLaunchEvent : Event(MParticleEventName.APP_LAUNCH, MParticle.EventType.Other)
