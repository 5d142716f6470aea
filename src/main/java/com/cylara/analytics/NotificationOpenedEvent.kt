package com.cylara.analytics

import com.urbanairship.push.PushMessage

/** A notification was opened: its content, and the action button tapped if it was not the body. */
class NotificationOpenedEvent(message: PushMessage, buttonId: String?) :
    NotificationEvent(MParticleEventName.NOTIFICATION_OPENED) {
    init {
        info.putAll(getNotificationInfo(message))
        buttonId?.let { info[MParticleKey.ACTION.value] = it }
    }
}
