/*
 * Base class for push notification events. getNotificationInfo copies the message's title, alert,
 * category and three raw bundle extras into a map under the matching report keys. Subclasses merge
 * that map into their info.
 */
package com.cylara.analytics

import com.mparticle.MParticle
import com.urbanairship.push.PushMessage

abstract class NotificationEvent(name: MParticleEventName) : Event(name, MParticle.EventType.Other) {

    protected fun getNotificationInfo(message: PushMessage): HashMap<String, String> {
        val notificationInfo = hashMapOf<String, String>()
        notificationInfo[MParticleKey.TITLE.value] = message.getTitle()
        notificationInfo[MParticleKey.BODY.value] = message.getAlert()
        notificationInfo[MParticleKey.CATEGORY.value] = message.getCategory()
        // url, link and external come straight from the push bundle extras rather than from typed
        // accessors.
        notificationInfo[MParticleKey.URL.value] = message.getPushBundle().getString("url")
        notificationInfo[MParticleKey.LINK.value] = message.getPushBundle().getString("link")
        notificationInfo[MParticleKey.EXTERNAL.value] = message.getPushBundle().getString("external")
        return notificationInfo
    }
}
