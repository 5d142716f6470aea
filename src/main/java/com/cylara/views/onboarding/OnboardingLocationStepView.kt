/*
 * Holds the location step's binding and the event type that is posted once location permission is
 * granted.
 */
package com.cylara.views.onboarding

import com.cylara.databinding.OnboardingLocationStepBinding

class OnboardingLocationStepView protected constructor() : OnboardingStepBaseView(null!!, null) {

    lateinit var binding: OnboardingLocationStepBinding

    class LocationPermissionGrantedEvent
}
