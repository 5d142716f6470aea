/*
 * Holds this screen's navigation actions: one action with no arguments, leading to account
 * creation. The private constructor leaves only the companion factory.
 */
package com.cylara.identity.android.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R

class WhatsIncludedFragmentDirections private constructor() {
    companion object {
        fun actionWhatsIncludedFragmentToCreateAccountFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_whatsIncludedFragment_to_createAccountFragment)
        }
    }
}
