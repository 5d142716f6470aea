/*
 * Reports a change to the notification setting, storing the enabled flag as "true" or "false".
 */
package com.cylara.analytics

import com.mparticle.MParticle

class NotificationEnabledEvent(enabled: Boolean) : Event(MParticleEventName.NOTIFICATION_SETTINGS_CHANGED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.NOTIFICATIONS_ENABLED.value] = enabled.toString()
    }
}
