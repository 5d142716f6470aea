/*
 * Builds the push-registration event for mParticle. Its info holds whether system notifications
 * are enabled for the app, the Airship channel ID and push token, and whether user notifications
 * are enabled on the given push manager. The token comes from the shared Airship instance, not
 * from the pushManager argument.
 */
package com.cylara.analytics

import androidx.core.app.NotificationManagerCompat
import com.mparticle.MParticle
import com.cylara.injection.AppModule
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager

class AirshipRegistrationEvent(pushManager: PushManager) :
    Event(MParticleEventName.PUSH_REGISTERED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.SYSTEM_NOTIFICATIONS_ENABLED.value] =
            NotificationManagerCompat.from(AppModule.context).areNotificationsEnabled().toString()
        info[MParticleKey.CHANNEL.value] = UAirship.shared().channel.id
        info[MParticleKey.TOKEN.value] = UAirship.shared().pushManager.pushToken
        info[MParticleKey.NOTIFICATIONS_ENABLED.value] = pushManager.userNotificationsEnabled.toString()
    }
}
