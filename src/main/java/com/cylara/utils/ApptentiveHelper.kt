/*
 * Gates every Apptentive call on Config.shared.apptentiveEnabled and holds back events until the
 * SDK is registered. engage either forwards an event at once or stores it with its context.
 * registerApptentive registers the SDK once, then replays the stored events in the order they
 * arrived and clears them. Push opt-in status is read from Urban Airship and sent as custom device
 * data only while that SDK is flying.
 */
package com.cylara.utils

import android.app.Application
import android.content.Context
import com.apptentive.android.sdk.Apptentive
import com.apptentive.android.sdk.ApptentiveConfiguration
import com.cylara.model.structures.Config
import com.urbanairship.UAirship

object ApptentiveHelper {
    private var isRegistered = false
    // Events engaged before registration, replayed once Apptentive is registered
    private val queuedEvents = ArrayList<Pair<Context, String>>()

    fun engage(context: Context?, event: ApptentiveEvent) {
        // A null context drops the event instead of queuing it, and a null apptentiveEnabled
        // counts as disabled.
        if (context == null || Config.shared.apptentiveEnabled != true) return

        if (!isRegistered) {
            queuedEvents.add(Pair(context, event.value))
        } else {
            Apptentive.engage(context, event.value)
        }
    }

    fun registerApptentive(application: Application) {
        if (Config.shared.apptentiveEnabled != true || isRegistered) return

        Apptentive.register(application, ApptentiveConfiguration(
                "YOUR_APPTENTIVE_KEY", "YOUR_APPTENTIVE_SIGNATURE"))
        // Registration happens at most once; later calls stop at the guard above, so the queue is
        // replayed only a single time.
        isRegistered = true

        for (entry in queuedEvents) {
            Apptentive.engage(entry.first, entry.second)
        }
        // Clearing after the replay keeps each queued event from being engaged twice.
        queuedEvents.clear()
    }

    fun trackPushNotificationStatus() {
        trackCustomData(ApptentiveCustomData.PUSH_NOTIFICATION_OPT_IN.value, UAirship.shared().pushManager.userNotificationsEnabled)
    }

    private fun trackCustomData(key: String, value: Boolean) {
        if (Config.shared.apptentiveEnabled != true || !UAirship.isFlying()) return

        Apptentive.addCustomDeviceData(key, value)
    }
}
