package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.mparticle.params.SignOutType
import com.cylara.identity.service.ProfileDataSource
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * User Profile view model that communicates with a data source to retrieve and modify account
 * synchronization information.
 */

internal open class ProfileViewModel() : ViewModel() {

    /**
     *  Data source responsible for coordinating the actual profile data,
     *  e.g. fetching profile data and logging out.
     */
    protected val dataSource = ProfileDataSource()

    /**
     * Returns true if the user has a current Profile session (i.e. is signed in).
     */
    val isAuthenticated: Boolean
        get() = dataSource.isAuthenticated

    /**
     * Returns a State Flow indicating the current authentication state.
     */
    val authState
        get() = dataSource.authState

    /**
     * Runs on construction, so every new instance starts a profile fetch without any caller asking
     * for it.
     */
    init {
        syncUserProfile()
    }

    /**
     * Asynchronously logs the user out through the data source.
     */
    fun logout(referringPage: String, signOutType: SignOutType, pageName: String, pageType: String) {
        // Runs in viewModelScope, so the logout stops if the view model is cleared before it
        // finishes; the call returns before logout completes.
        viewModelScope.launch {
            dataSource.logout(referringPage, signOutType, pageName, pageType)
        }
    }

    /**
     * Asynchronously fetches the user's profile from the data source.
     */
    fun syncUserProfile() {
        // The job is cancelled when the view model is cleared.
        viewModelScope.launch {
            // A second call while a fetch is running starts another fetch; earlier jobs are not
            // cancelled.
            dataSource.fetchProfile()
        }
    }
}
