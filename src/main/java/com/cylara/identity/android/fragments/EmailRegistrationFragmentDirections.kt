/*
 * Gives the argument-free navigation actions from the email registration screen to register
 * status, profile completion or login. Each action is built only from its action id, so nothing is
 * passed to the destination screen.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class EmailRegistrationFragmentDirections private constructor() {
  companion object {
    fun actionCreateAccountWithEmailFragmentToRegisterStatusFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountWithEmailFragment_to_registerStatusFragment)

    fun actionCreateAccountWithEmailFragmentToCompleteProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountWithEmailFragment_to_completeProfileFragment)

    fun actionCreateAccountWithEmailFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountWithEmailFragment_to_loginFragment)
  }
}
