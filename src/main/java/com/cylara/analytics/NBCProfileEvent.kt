package com.cylara.analytics

import com.mparticle.MParticle

/** A tap in the identity (profile) screens; the caller gives location, position and page name. */
class NBCProfileEvent(info: HashMap<String, String>) :
    Event(MParticleEventName.CLICK_TRACKING, MParticle.EventType.Navigation, info)
