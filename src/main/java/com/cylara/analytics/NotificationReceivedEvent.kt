/*
 * Logs the arrival of a push notification, combining the shared notification fields with whether
 * it was posted in the background.
 */
package com.cylara.analytics

import com.urbanairship.push.PushMessage

class NotificationReceivedEvent(message: PushMessage, backgroundNotificationPosted: Boolean) : NotificationEvent(MParticleEventName.NOTIFICATION_RECEIVED) {
    init {
        info.putAll(getNotificationInfo(message))
        info[MParticleKey.BACKGROUND.value] = backgroundNotificationPosted.toString()
    }
}
