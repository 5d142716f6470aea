/*
 * Gives the single navigation action from the profile-completion screen to the register-status
 * screen, with no arguments.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class CompleteProfileFragmentDirections private constructor() {
  companion object {
    fun actionCompleteProfileFragmentToRegisterStatusFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_completeProfileFragment_to_registerStatusFragment)
  }
}
