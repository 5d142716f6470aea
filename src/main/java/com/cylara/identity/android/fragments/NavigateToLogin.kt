/*
 * Navigates from the create-account destination to the login destination through the generated
 * directions action.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.NavController

internal object NavigateToLogin : (NavController) -> Unit {
    override fun invoke(navController: NavController) {
        navController.navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToLoginFragment())
    }
}
