/*
 * Navigates from the create-account destination to the what's-included destination through the
 * generated directions action.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.NavController

internal object NavigateToWhatsIncluded : (NavController) -> Unit {
    override fun invoke(navController: NavController) {
        navController.navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToWhatsIncludedFragment())
    }
}
