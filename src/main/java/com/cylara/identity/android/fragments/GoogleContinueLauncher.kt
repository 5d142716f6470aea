package com.cylara.identity.android.fragments

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

/**
 * Launches the Google sign-up continuation in the activity's lifecycle scope once it is started.
 */
internal class GoogleContinueLauncher(
    private val fragmentActivity: FragmentActivity,
    private val fragment: CreateAccountFragment
) {
    fun launch(firstName: String?, lastName: String?) {
        // continueWithGoogle is called right away with the names, and only the block it returns
        // waits until the activity is at least started.
        fragmentActivity.lifecycleScope.launchWhenStarted(fragment.continueWithGoogle(firstName, lastName))
    }
}
