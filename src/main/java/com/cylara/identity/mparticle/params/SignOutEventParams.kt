/*
 * Holds sign-out event details, and every field is nullable with no default.
 */
package com.cylara.identity.mparticle.params

data class SignOutEventParams(
    val referringPage: String?,
    val signOutType: SignOutType?,
    val pageName: String?,
    val pageType: String?,
)
