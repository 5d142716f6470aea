package com.cylara.identity.mparticle

import com.cylara.identity.network.responses.Profile

/** The signed-in user as analytics and remote config know them: the IDM profile id. */
data class UserIdentity(val customerId: String)

internal val Profile.asUserIdentity: UserIdentity
    get() = UserIdentity(customerId = _id)
