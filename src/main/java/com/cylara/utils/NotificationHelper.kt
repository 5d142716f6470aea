/*
 * Keeps Airship's user-notification flag equal to the system's notification setting for the app,
 * with the system setting taken as the truth. Each change it makes is tracked.
 */
package com.cylara.utils

import androidx.core.app.NotificationManagerCompat
import com.cylara.injection.AppModule
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager

object NotificationHelper {
    /**
     * Read once, on the first use of this object.
     */
    private val pushManager: PushManager = UAirship.shared().pushManager

    fun syncNotificationEnabledState() {
        val isAirshipNotificationsEnabled: Boolean = pushManager.userNotificationsEnabled
        val isSystemNotificationsEnabled: Boolean =
            NotificationManagerCompat.from(AppModule.context).areNotificationsEnabled()
        // Acts only on a mismatch, so repeated calls do not send duplicate tracking events.
        if (isAirshipNotificationsEnabled != isSystemNotificationsEnabled) {
            pushManager.userNotificationsEnabled = isSystemNotificationsEnabled
            AppModule.eventTracker.trackNotificationSettingsChanged(isSystemNotificationsEnabled)
        }
    }
}
