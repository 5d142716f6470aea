/*
 * Models the three login outcomes; only LoggedIn carries the user's profile.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.responses.Profile

sealed class LoginState {
    data class LoggedIn(val profile: Profile) : LoginState()
    object Registered : LoginState()
    object NeedsLogin : LoginState()
}
