/*
 * Handles a location permission result for the onboarding location step. When permission is
 * granted, it posts the grant event, starts a zip lookup from the device location, saves the
 * setting and tracks the page as device/confirm. For any result it fades in the thanks view.
 * stepView must be set before invoke is called.
 */
package com.cylara.views.onboarding

import com.cylara.analytics.MParticleKey
import com.cylara.analytics.PageNameComponent
import com.cylara.injection.AppModule
import com.cylara.utils.LocalNewsManager
import com.cylara.utils.LocationState
import com.cylara.utils.UserConfigs

class LocationStateCallback : (LocationState) -> Unit  {

    lateinit var stepView: OnboardingLocationStepView

    override fun invoke(locationState: LocationState) {
        if (locationState == LocationState.GRANTED) {
            AppModule.eventBus.post(OnboardingLocationStepView.LocationPermissionGrantedEvent())
            LocalNewsManager.findZipCodeByDeviceLocation()
            UserConfigs.setDeviceLocationEnabled(true)

            // A new list replaces pageName, so later draws of the step also report device/confirm.
            stepView.pageName = ArrayList()
            stepView.pageName.add(PageNameComponent.DEVICE)
            stepView.pageName.add(PageNameComponent.CONFIRM)
            stepView.eventTracker.trackOnboardingPage(stepView.pageTitle, stepView.pageName)
            stepView.eventTracker.enableLocationTracking()
            stepView.eventTracker.trackSelectLocation(MParticleKey.ONBOARDING.value)
        }

        val root = stepView.binding.thanksView.root
        stepView.startFadeAnimation(root)
    }
}
