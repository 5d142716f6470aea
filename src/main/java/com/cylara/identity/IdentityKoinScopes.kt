package com.cylara.identity

/**
 * The Koin scope the SDK's screens share (its type names the scope): view models and configs the
 * screens resolve live in it, over the SDK's Koin application.
 */
object IdentityKoinScopes {
    const val SCOPE_ID: String = "IdentitySDK"
}
