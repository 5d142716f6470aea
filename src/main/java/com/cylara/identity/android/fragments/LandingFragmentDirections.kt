/*
 * Builds the directions for the three actions that leave the landing screen. Each factory wraps
 * one action id in an ActionOnlyNavDirections, which carries no arguments. The private constructor
 * leaves the companion functions as the only way in.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class LandingFragmentDirections private constructor() {
    companion object {
        fun actionLandingFragmentToCreateAccountFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_landingFragment_to_createAccountFragment)

        fun actionLandingFragmentToWhatsIncludedFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_landingFragment_to_whatsIncludedFragment)

        fun actionLandingFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_landingFragment_to_loginFragment)
    }
}
