package com.cylara.analytics

import com.mparticle.MParticle

/**
 * Either time may be null and is then stored as an empty string under its key.
 */
class QuietTimeChangedEvent(startTime: String?, endTime: String?)
    : Event(MParticleEventName.NOTIFICATION_SETTINGS_CHANGED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.QUIET_TIME_START.value] = startTime.orEmpty()
        info[MParticleKey.QUIET_TIME_END.value] = endTime.orEmpty()
    }
}
