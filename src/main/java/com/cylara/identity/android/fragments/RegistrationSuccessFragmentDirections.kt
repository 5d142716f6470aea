/*
 * Builds the argument-free navigation action from the register status screen to the
 * what's-included screen; the private constructor leaves the companion function as the only entry
 * point.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class RegistrationSuccessFragmentDirections private constructor() {
  companion object {
    fun actionRegisterStatusFragmentToWhatsIncludedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerStatusFragment_to_whatsIncludedFragment)
  }
}
