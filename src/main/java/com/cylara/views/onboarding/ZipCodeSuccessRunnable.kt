/*
 * Applies a resolved zip code location on the onboarding location step. It runs on the main looper
 * when ZipCodeLocationListener's success callback arrives off the main thread. It saves the
 * location and zip, hides the error and zip entry, fades in the thanks view, and tracks the page
 * as zip/confirm along with the zip selection.
 */
package com.cylara.views.onboarding

import android.location.Location
import com.cylara.analytics.MParticleKey
import com.cylara.analytics.PageNameComponent
import com.cylara.databinding.OnboardingTextEntryStepBinding
import com.cylara.utils.LocalNewsManager
import com.cylara.utils.UserConfigs
import com.cylara.views.setGone

class ZipCodeSuccessRunnable (private val location: Location, private val stepView: OnboardingLocationStepView, private val binding: OnboardingTextEntryStepBinding, private val zipCode: String): Runnable {

    override fun run() {
        UserConfigs.updateLocation(location)
        stepView.eventTracker.trackUserDefinedLocation(location)
        binding.errorTextView.setGone(true)
        stepView.startFadeAnimation(stepView.binding.thanksView.root)
        stepView.binding.zipCodeContainer.animate().alpha(0F)
        stepView.binding.zipCodeContainer.setGone(true)

        UserConfigs.updateUserZipCode(zipCode)
        LocalNewsManager.updateZipCode(zipCode, LocalNewsManager.ZipCodeSource.USER)

        // Replacing the list makes the step's later draws report zip/confirm as well.
        stepView.pageName = ArrayList()
        stepView.pageName.add(PageNameComponent.ZIP)
        stepView.pageName.add(PageNameComponent.CONFIRM)
        stepView.eventTracker.trackOnboardingPage(stepView.pageTitle, stepView.pageName)
        stepView.eventTracker.trackSelectZipCode(MParticleKey.ONBOARDING.value)
    }
}
