/*
 * Receives the outcome of resolving an entered zip code on the onboarding location step and
 * updates the UI, the stored location and analytics. Each callback does its work directly when
 * called on the main thread. From any other thread it reports a nonfatal and posts
 * ZipCodeErrorRunnable or ZipCodeSuccessRunnable to the main looper, and these repeat the same
 * steps. binding is the zip entry layout, while the thanks view and zip container come from
 * stepView's binding.
 */
package com.cylara.views.onboarding

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.cylara.R
import com.cylara.analytics.MParticleKey
import com.cylara.analytics.PageNameComponent
import com.cylara.databinding.OnboardingTextEntryStepBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.GeocoderException
import com.cylara.utils.LocalNewsManager
import com.cylara.utils.LocationException
import com.cylara.utils.LocationListener
import com.cylara.utils.UserConfigs
import com.cylara.views.setGone

class ZipCodeLocationListener (private val binding: OnboardingTextEntryStepBinding, private val zipCode: String, private val stepView: OnboardingLocationStepView): LocationListener {
    override fun onError(e: LocationException) {
        // Views are only touched on the main thread, so the current thread is compared against the
        // main looper's thread.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            NBCLog.w("DEBUG", "", e)
            binding.errorTextView.text = if (e is GeocoderException) {
                stepView.context.getString(R.string.geocoder_error)
            } else {
                stepView.context.getString(R.string.invalid_zipcode_error)
            }
            binding.errorTextView.setGone(false)
        } else {
            AppModule.crashManager.reportNonfatal(
                Throwable("Must be called on the main thread"),
                "requestLocation zipcode Onboarding"
            )
            val handler: android.os.Handler? = Handler(android.os.Looper.getMainLooper())
            handler?.post(ZipCodeErrorRunnable(e, binding, stepView))
        }
    }

    override fun onSuccess(location: Location) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            UserConfigs.updateLocation(location)
            stepView.eventTracker.trackUserDefinedLocation(location)
            binding.errorTextView.setGone(true)
            stepView.startFadeAnimation(stepView.binding.thanksView.root)
            stepView.binding.zipCodeContainer.animate().alpha(0F)
            stepView.binding.zipCodeContainer.setGone(true)

            // The zip is saved to user configs and passed to the local news manager marked as
            // user-entered.
            UserConfigs.updateUserZipCode(zipCode)
            LocalNewsManager.updateZipCode(zipCode, LocalNewsManager.ZipCodeSource.USER)

            // A new list replaces pageName, so later draws of the step also report zip/confirm.
            stepView.pageName = ArrayList()
            stepView.pageName.add(PageNameComponent.ZIP)
            stepView.pageName.add(PageNameComponent.CONFIRM)
            stepView.eventTracker.trackOnboardingPage(stepView.pageTitle, stepView.pageName)
            stepView.eventTracker.trackSelectZipCode(MParticleKey.ONBOARDING.value)
        } else {
            AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), "requestLocation zipcode Onboarding")
            val handler: Handler? = Handler(Looper.getMainLooper())
            // The runnable repeats the branch above, so keep the two in step when changing either.
            handler?.post(ZipCodeSuccessRunnable(location, stepView, binding, zipCode))
        }
    }
}
