/*
 * Lists the states a profile lookup can report, where Loading may carry the previously shown
 * profile so a refresh need not blank the screen.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.responses.Profile

sealed class UserProfileResult {
    object Unauthenticated : UserProfileResult()
    data class Authenticated(val profile: Profile) : UserProfileResult()
    data class Loading(val profile: Profile? = null) : UserProfileResult()
    object Error : UserProfileResult()

    /**
     * Authenticated(p) becomes Loading(p), Loading stays as it is, and Unauthenticated or Error
     * become Loading(null).
     */
    internal val asLoading: UserProfileResult
        get() = when (this) {
            is Authenticated -> Loading(profile)
            is Loading -> this
            else -> Loading()
        }
}
