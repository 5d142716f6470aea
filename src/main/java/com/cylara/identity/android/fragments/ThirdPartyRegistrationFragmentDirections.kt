/*
 * Supplies three argument-free navigation actions from the screen whose action ids begin with
 * registrationConfirmationFragment. They lead to the register status, complete profile and login
 * destinations. Each action wraps one R action id in an ActionOnlyNavDirections, so none of them
 * carries a Bundle of arguments.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class ThirdPartyRegistrationFragmentDirections private constructor() {
  companion object {
    /**
     * This leads to the register status destination, which is the id used by
     * RegistrationSuccessFragment's DefaultNavScreen.
     */
    fun actionRegistrationConfirmationFragmentToRegisterStatusFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registrationConfirmationFragment_to_registerStatusFragment)

    fun actionRegistrationConfirmationFragmentToCompleteProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registrationConfirmationFragment_to_completeProfileFragment)

    fun actionRegistrationConfirmationFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registrationConfirmationFragment_to_loginFragment)
  }
}
