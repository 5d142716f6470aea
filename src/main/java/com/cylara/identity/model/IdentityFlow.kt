package com.cylara.identity.model

/** Where the identity screens open: the landing page, the sign-in or the create-account screen. */
enum class IdentityFlow {
    LANDING_PAGE,
    LOGIN,
    CREATE_ACCOUNT,
}
