package com.cylara.push

import com.cylara.injection.AppModule
import com.urbanairship.Autopilot
import com.urbanairship.UAirship

/**
 * Airship take-off hook: once Airship is ready the app's notification provider is installed, the
 * registration is tracked and [TakeOffEvent] tells the analytics that the channel id exists.
 */
class NBCAutopilot : Autopilot() {
    class TakeOffEvent

    override fun onAirshipReady(airship: UAirship) {
        airship.pushManager.notificationProvider = AppModule.notificationProvider
        AppModule.eventTracker.trackAirshipRegistration(airship.pushManager)
        AppModule.eventBus.post(TakeOffEvent())
    }
}
