/*
 * Wraps one onboarding Lottie icon and its step type, recording the icon's y at construction as
 * its resting place and starting it at 15% scale; createView builds the matching step view.
 */
package com.cylara.fragments

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.cylara.views.onboarding.OnboardingNotificationStepView
import com.cylara.views.onboarding.OnboardingStepBaseView

class OnboardingStep (val icon: LottieAnimationView, private val stepType: StepType) {

    enum class StepType {
        NOTIFICATION;
    }

    /**
     * Set only by createView; reading it earlier throws.
     */
    lateinit var view: OnboardingStepBaseView
    val initialY: Float = icon.y

    init {
        icon.scaleX = 0.15f
        icon.scaleY = icon.scaleX
    }

    fun createView(context: Context): View {
        return when (stepType) {
            StepType.NOTIFICATION -> {
                view =
                    OnboardingNotificationStepView(context)
                view
            }
        }
    }

    companion object
}
