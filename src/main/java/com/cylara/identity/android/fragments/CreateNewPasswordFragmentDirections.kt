/*
 * Gives the one argument-free navigation action from the new-password screen to the
 * password-update success screen.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class CreateNewPasswordFragmentDirections private constructor() {
  companion object {
    fun actionCreateNewPasswordFragmentToSuccessPasswordUpdateFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createNewPasswordFragment_to_successPasswordUpdateFragment)
  }
}
