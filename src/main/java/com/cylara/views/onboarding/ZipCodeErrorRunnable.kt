/*
 * Shows a zip code lookup error on the text entry step; ZipCodeLocationListener posts it to the
 * main looper when its error arrives off the main thread.
 */
package com.cylara.views.onboarding

import com.cylara.R
import com.cylara.databinding.OnboardingTextEntryStepBinding
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.GeocoderException
import com.cylara.utils.LocationException
import com.cylara.views.setGone

class ZipCodeErrorRunnable (private val exception: LocationException, private val binding: OnboardingTextEntryStepBinding, private val stepView: OnboardingLocationStepView): Runnable {

    override fun run() {
        NBCLog.w("DEBUG", "", exception)
        // A GeocoderException gets the geocoder message; any other LocationException gets the
        // invalid zip message.
        binding.errorTextView.text = if (exception is GeocoderException) {
            stepView.context.getString(R.string.geocoder_error)
        } else {
            stepView.context.getString(R.string.invalid_zipcode_error)
        }
        binding.errorTextView.setGone(false)
    }
}
