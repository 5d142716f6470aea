/*
 * Builds the directions for the login screen's actions to create account, reset password and
 * complete profile. Each one wraps a single action id and carries no arguments. The private
 * constructor keeps callers on the companion functions.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToCreateAccountFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_createAccountFragment)

        fun actionLoginFragmentToResetPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_resetPasswordFragment)

        fun actionLoginFragmentToCompleteProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_completeProfileFragment)
    }
}
